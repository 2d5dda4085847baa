/*
 * End-to-end Robolectric tests of the leaderboard screens against StandInBackend, driven through
 * the shared PredictFlow helpers that create fans, open activities, catch started intents and
 * finish tasks. newFan makes the fan the later calls act for; scores come from ending quizzes with
 * played or from placing bets, and LeaderboardActivity is opened with the extras that board
 * builds. page finds a pager page by its fragment tag, and row, shown and text read what a page
 * displays. The two @After methods clear the login preferences and reset the backend, so each case
 * starts signed out with the matches open.
 */
package com.alviria.topfanz.leaderboards;

import static com.alviria.topfanz.predictions.PredictFlow.context;
import static com.alviria.topfanz.predictions.PredictFlow.finishTasks;
import static com.alviria.topfanz.predictions.PredictFlow.newFan;
import static com.alviria.topfanz.predictions.PredictFlow.nextStarted;
import static com.alviria.topfanz.predictions.PredictFlow.open;
import static com.alviria.topfanz.predictions.PredictFlow.service;
import static com.alviria.topfanz.predictions.PredictFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.challenge.Prediction;
import com.alviria.topfanz.engage.challenge.Predictions;
import com.alviria.topfanz.engage.leaderboard.Item;
import com.alviria.topfanz.engage.quiz.Answer;
import com.alviria.topfanz.engage.quiz.Answers;
import com.alviria.topfanz.engage.quiz.Status;
import com.alviria.topfanz.gameweek.GetCurrentGameweekTask;
import com.alviria.topfanz.leaderboards.store.RealmLeaderboardStore;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.profile.ViewOtherProfileActivity;
import com.alviria.topfanz.quiz.QuizFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.StandInBackend;

/** Leaderboards as a fan sees them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    @After
    public void signOutOfFacebook() {
        // Clearing every login preference undoes the Facebook login type one case stores; commit
        // writes at once, so the next test cannot see it.
        LoginPrefStore.getInstance(context()).getSp().edit().clear().commit();
    }

    /** The backend lasts the whole run; the matches a case finished are open again for the next tests. */
    @After
    public void reopenTheMatches() {
        StandInBackend.reset();
    }

    /** Ends the quiz with this score for the signed-in fan, as the quiz's end screen does. */
    private static void played(String quiz, int points) throws Exception {
        // One answer carries all the points and the score equals them; no question id or answer
        // text is set.
        Answer answer = new Answer();
        answer.setPoints(points);
        Answers answers = new Answers();
        answers.setAnswers(Collections.singletonList(answer));
        answers.setScore(points);
        QuizFlow.<Status>await(cb -> TopFansServiceProvider.endQuiz(quiz, answers, cb, context()));
    }

    private static Intent board(String name, String type) {
        // Name and title get the same value; the service type picks between the quiz and
        // predictions boards, the two values these tests use.
        return new Intent(context(), LeaderboardActivity.class).putExtra("leaderboard_name", name)
                .putExtra("leaderboard_title", name).putExtra("leaderboard_service_type", type);
    }

    /** The page of the board: 0 for all fans, 1 for Facebook friends. */
    private static ListFragment page(LeaderboardActivity activity, int position) {
        // The tag follows the form FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, so the test can reach a page the pager created.
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Whether the page shows its board: its rows, or the text for a board without any. */
    private static boolean shown(ListFragment page) {
        // A page counts as shown once its rows are loaded or its empty-board text is visible,
        // which covers boards with no scores.
        return page.getListAdapter() != null || page.getView().findViewById(R.id.noItems).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of this fan on the page's board, or null. */
    private static View row(ListFragment page, String fanId) {
        // Callers wait for the adapter first, as a null one would fail here; each item is an Item
        // matched by fan id, and getView builds a fresh row the test can read or click.
        ListAdapter rows = page.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Item) rows.getItem(i)).getFanId().equals(fanId)) {
                return rows.getView(i, null, page.getListView());
            }
        }
        return null;
    }

    @Test
    public void boardShowsTheFansOwnRowAndARowOpensThatFansProfile() throws Exception {
        String other = newFan();
        // The other fan scores 70 and me 60, so me is not on top, yet the fan view still shows me
        // with 60 points.
        played("south_american_football_test", 70);
        String me = newFan();
        played("south_american_football_test", 60);

        ActivityController<LeaderboardActivity> boardScreen = Robolectric.buildActivity(LeaderboardActivity.class, board("south_american_football_test", "quiz")).setup();
        final ListFragment all = page(boardScreen.get(), 0);
        waitFor(() -> all.getListAdapter() != null);
        // The fan view holds the entry of the signed-in fan, the one newFan created last.
        View fanRow = all.getView().findViewById(R.id.fan);
        assertEquals(View.VISIBLE, fanRow.getVisibility());
        assertEquals(TopFansServiceProvider.getFan(me, context()).getName(), text(fanRow, R.id.fan_userName));
        assertEquals("60 points", text(fanRow, R.id.fan_userScore));

        // Clicking another fan's row starts ViewOtherProfileActivity with that fan's id in the
        // PROFILE_ID extra.
        row(all, other).performClick();
        Intent profile = nextStarted(ViewOtherProfileActivity.class);
        assertEquals(other, profile.getStringExtra("com.alviria.topfanz.PROFILE_ID"));
        final ViewOtherProfileActivity otherProfile = open(ViewOtherProfileActivity.class, profile);
        waitFor(() -> otherProfile.findViewById(R.id.successRate).getVisibility() == View.VISIBLE);
        // The other fan only played a quiz and made no predictions, and the profile shows 0%.
        assertEquals("0%", ((TextView) otherProfile.findViewById(R.id.successRate)).getText().toString());

        // The page the system recreates (a turn of the screen) shows the same board again.
        final ListFragment recreated = page(boardScreen.recreate().get(), 0);
        waitFor(() -> recreated.getListAdapter() != null);
        assertEquals("60 points", text(recreated.getView().findViewById(R.id.fan), R.id.fan_userScore));
    }

    @Test
    public void secondVisitAnswersFromTheCacheAndTheServers304PerGameweekToo() throws Exception {
        newFan();
        // The gameweek task runs before the main screen opens, whose two links then start the
        // leaderboard intents.
        new GetCurrentGameweekTask(context()).run();
        TopFansActivity main = open(TopFansActivity.class, new Intent(context(), TopFansActivity.class));
        for (int link : new int[]{R.id.leaderboardAllTime, R.id.leaderboardLastWeek}) {
            main.findViewById(link).performClick();
            Intent intent = nextStarted(LeaderboardActivity.class);
            // An intent without the gameweek extra reads -1 and means the all-time board, keyed
            // eng_pl_predictions; gameweek 3, for example, gives the cache key
            // eng_pl_predictions:3.
            int gameweek = intent.getIntExtra("leaderboard_gameweek", -1);
            String key = gameweek == -1 ? "eng_pl_predictions" : "eng_pl_predictions:" + gameweek;

            final ListFragment first = page(open(LeaderboardActivity.class, intent), 0);
            waitFor(() -> shown(first));
            if (gameweek != -1) {
                // Last week's matches took no bets, so its board stays empty; other tests' bets reach all time.
                assertEquals("Nobody has scored in this leaderboard yet", text(first.getView(), R.id.noItems));
            }
            // After the first load the store holds an ETag under that key for the all-fans board,
            // friends flag false, which the second visit sends.
            assertNotNull(RealmLeaderboardStore.getInstance(context()).getETag(key, false));

            // The cached board shows at once; the server answers 304 to its ETag, so no newer board is announced.
            ListFragment second = page(open(LeaderboardActivity.class, intent), 0);
            // shown is checked before finishTasks, so the board must come from the cache rather
            // than from the network.
            assertTrue(shown(second));
            finishTasks();
            assertEquals(View.GONE, second.getView().findViewById(R.id.info_panel).getVisibility());
        }
    }

    @Test
    public void friendsOnlyBoardsNeedFacebook() throws Exception {
        // A friend who connected Facebook picks Arsenal.
        String friend = newFan();
        TopFansServiceProvider.registerAndAddFacebookIdentifier(context(), new FacebookAuthorization("token-" + friend));
        // The bet is placed while the friend is still the current fan, before newFan makes me
        // current, so the 50-point stake on m1 belongs to the friend.
        service().placeBet("c1", new Predictions(new Prediction("m1", "home", "50")));
        String me = newFan();
        ActivityController<LeaderboardActivity> friendsScreen = Robolectric.buildActivity(LeaderboardActivity.class, board("eng_pl_predictions", "predictions")).setup();
        // Position 1 is the friends page; me has not connected Facebook yet, so it shows the
        // connect prompt instead of rows.
        ListFragment friends = page(friendsScreen.get(), 1);
        finishTasks();
        assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.notFacebookUser).getVisibility());
        assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.connectWithQuizLeaderBoardsFacebookButton).getVisibility());
        assertNull(friends.getListAdapter());
        // The empty-board text stays hidden as well, so shown would be false for this page.
        assertEquals(View.GONE, friends.getView().findViewById(R.id.noItems).getVisibility());
        // Each start of the pages finds the Facebook connect fragment added before.
        int fragments = friendsScreen.get().getSupportFragmentManager().getFragments().size();
        // A pause, stop, restart and resume cycle runs the pages' start again, and the fragment
        // count must not grow.
        friendsScreen.pause().stop().restart().resume();
        finishTasks();
        assertEquals(fragments, friendsScreen.get().getSupportFragmentManager().getFragments().size());

        // Storing the Facebook login type and linking me's identifier lets the friends page load
        // rows; the @After clears this login type again.
        LoginPrefStore.getInstance(context()).storeLoginType(RegistrationInfo.Type.facebook);
        TopFansServiceProvider.registerAndAddFacebookIdentifier(context(), new FacebookAuthorization("token-" + me));
        // A 2 - 1 result makes the friend's home pick right, which yields 50 prediction points and
        // a 100% success rate below.
        StandInBackend.finishMatch("m1", "2 - 1");
        final ListFragment onFacebook = page(open(LeaderboardActivity.class, board("eng_pl_predictions", "predictions")), 1);
        waitFor(() -> onFacebook.getListAdapter() != null);
        assertEquals(View.GONE, onFacebook.getView().findViewById(R.id.notFacebookUser).getVisibility());
        View friendsRow = row(onFacebook, friend);
        assertEquals("50 prediction points", text(friendsRow, R.id.teamScore));
        friendsRow.performClick();
        final ViewOtherProfileActivity friendsProfile = open(ViewOtherProfileActivity.class, nextStarted(ViewOtherProfileActivity.class));
        waitFor(() -> friendsProfile.findViewById(R.id.successRate).getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) friendsProfile.findViewById(R.id.successRate)).getText().toString());

        // Once gameweek 3's last open match ends, the next start's last round is 3 and ranks its right picks.
        StandInBackend.finishMatch("m2", "0 - 0");
        StandInBackend.finishMatch("m3", "1 - 1");
        // Rerunning the gameweek task after those results updates the current gameweek before the
        // main screen is opened again.
        new GetCurrentGameweekTask(context()).run();
        TextView lastRound = (TextView) open(TopFansActivity.class, new Intent(context(), TopFansActivity.class)).findViewById(R.id.leaderboardLastWeek);
        assertEquals("Round 3", lastRound.getText().toString());
        lastRound.performClick();
        final ListFragment round = page(open(LeaderboardActivity.class, nextStarted(LeaderboardActivity.class)), 1);
        waitFor(() -> round.getListAdapter() != null);
        // The friend's 50 points from m1 appear on round 3's friends board.
        assertEquals("50 prediction points", text(row(round, friend), R.id.teamScore));
    }
}
