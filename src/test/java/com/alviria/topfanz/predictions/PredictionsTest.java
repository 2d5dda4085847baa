/*
 * Drives the predictions tab of TopFansActivity and FriendsPredictionsActivity for a fan
 * registered before each test, with helpers from PredictFlow. Those helpers run the main looper by
 * hand and control the AsyncTask serial executor. This lets a test hold a background load, change
 * the screen, and then let the load finish. predictionsTab opens the main screen on the tab and
 * waits for both the adapter and the fan's starting balance. Then rows are rendered straight from
 * that adapter.
 */
package com.alviria.topfanz.predictions;

import static com.alviria.topfanz.predictions.PredictFlow.awaitTasks;
import static com.alviria.topfanz.predictions.PredictFlow.buy;
import static com.alviria.topfanz.predictions.PredictFlow.context;
import static com.alviria.topfanz.predictions.PredictFlow.finishTasks;
import static com.alviria.topfanz.predictions.PredictFlow.holdTasks;
import static com.alviria.topfanz.predictions.PredictFlow.idle;
import static com.alviria.topfanz.predictions.PredictFlow.newFan;
import static com.alviria.topfanz.predictions.PredictFlow.nextStarted;
import static com.alviria.topfanz.predictions.PredictFlow.open;
import static com.alviria.topfanz.predictions.PredictFlow.service;
import static com.alviria.topfanz.predictions.PredictFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.engage.challenge.FriendsPredictions;
import com.alviria.topfanz.engage.challenge.Match;
import com.alviria.topfanz.engage.challenge.Prediction;
import com.alviria.topfanz.engage.challenge.Predictions;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.shop.CreditsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The predictions tab and the friends' screen as a new fan sees them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    /**
     * Each test starts with a fresh backend and a newly registered fan whose credentials and
     * simple login type are stored.
     */
    @Before
    public void signIn() {
        newFan();
    }

    @After
    public void signOutOfFacebook() {
        // Clearing the whole store removes a Facebook login type set by a test, so it does not
        // leak into the next test.
        LoginPrefStore.getInstance(context()).getSp().edit().clear().commit();
    }

    /** Opens the main screen on the predictions tab, once its challenges and the fan's balance are in. */
    private static PredictionListFragment predictionsTab() {
        // Tab extra 0 selects the predictions tab.
        TopFansActivity main = open(TopFansActivity.class, new Intent(context(), TopFansActivity.class).putExtra("com.alviria.topfanz.tab", 0));
        // If more than one PredictionListFragment is attached, the loop keeps the last one.
        PredictionListFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PredictionListFragment) {
                tab = (PredictionListFragment) fragment;
            }
        }
        final PredictionListFragment loaded = tab;
        // A new fan's balance here is 1000; waiting for it as well as the adapter means the tab's
        // challenges and the balance have both arrived.
        waitFor(() -> loaded.mAdapter != null && CreditsStore.getInstance(context()).getTotalCredits() == 1000);
        return loaded;
    }

    private static View row(PredictionListFragment tab, int position) {
        // A null convertView renders a new row from the adapter's current state, so calling it
        // again after a click shows the changed row.
        return tab.mAdapter.getView(position, null, tab.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsEachChallengeByItsMatchState() {
        PredictionListFragment tab = predictionsTab();
        // The backend's challenge list has five entries; rows 1 to 4 are checked below.
        assertEquals(5, tab.getListView().getCount());
        View notStarted = row(tab, 1);
        assertEquals("Who will win?", text(notStarted, R.id.first_line));
        // Challenge c2 costs 100 credits and pays 200 points.
        assertEquals("Win 200 credits for 100 credits", text(notStarted, R.id.second_line));
        assertEquals("Liverpool", text(notStarted, R.id.home_team_name));
        assertEquals("Pick home, draw or away", text(notStarted, R.id.predict_button));
        View playing = row(tab, 2);
        assertEquals("Playing now", text(playing, R.id.first_line));
        assertEquals("Predictions are closed", text(playing, R.id.second_line));
        assertEquals("1", text(playing, R.id.away_team_score));
        View won = row(tab, 3);
        assertEquals("Tottenham Hotspur won", text(won, R.id.first_line));
        assertEquals("You made no prediction", text(won, R.id.second_line));
        assertEquals("Game over", text(won, R.id.predict_button));
        assertEquals("It was a draw", text(row(tab, 4), R.id.first_line));
    }

    @Test
    public void pickingASideWithoutEnoughCreditsIsRefused() {
        PredictionListFragment tab = predictionsTab();
        // With 99 credits, one short of the 100 price, the pick is refused and the row keeps its
        // pick-a-side button, which still takes no click.
        CreditsStore.getInstance(context()).setTotalCredits(99);
        row(tab, 1).findViewById(R.id.home_team_logo).performClick();
        assertEquals("Not enough credits for this prediction", ShadowToast.getTextOfLatestToast());
        assertEquals("Pick home, draw or away", text(row(tab, 1), R.id.predict_button));
        assertFalse(row(tab, 1).findViewById(R.id.predict_button).isClickable());
    }

    @Test
    public void predictBuysTheChallengePlacesTheBetAndThenOpensTheFriendsScreen() throws Exception {
        final PredictionListFragment tab = predictionsTab();
        // Clicking the home logo picks Liverpool, so the re-rendered row offers Predict.
        row(tab, 1).findViewById(R.id.home_team_logo).performClick();
        View picked = row(tab, 1);
        assertEquals("Predict", text(picked, R.id.predict_button));
        // The bet waits its turn off the main thread: the screen goes on meanwhile.
        CountDownLatch hold = holdTasks();
        picked.findViewById(R.id.predict_button).performClick();
        // The balance falls from 1000 to 900 while the latch is still closed, so the purchase does
        // not wait on the serial executor.
        waitFor(() -> CreditsStore.getInstance(context()).getTotalCredits() == 900);
        assertEquals(1, hold.getCount());
        // Opening the latch lets the queued bet run, and finishTasks delivers its result on the
        // main thread.
        hold.countDown();
        finishTasks();
        assertEquals("See friends' predictions", text(row(tab, 1), R.id.predict_button));
        assertEquals("You predicted Liverpool to win 200 credits", text(row(tab, 1), R.id.second_line));
        assertEquals("Your prediction is placed", ShadowToast.getTextOfLatestToast());
        // The server's own list confirms that the bet on m2 reached challenge c2 as a home win.
        Challenge onServer = TopFansServiceProvider.challengeList(context(), "en,en").get(1);
        assertEquals(Match.PredictionSelection.HOME, onServer.getPrediction("m2").getResult());

        // Drawing a placed row signals no change of the data, which would lay the list out again.
        final int[] changes = {0};
        tab.mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        row(tab, 1);
        // Running five seconds of delayed main-looper work would catch a change notice posted late
        // by drawing the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, changes[0]);

        row(tab, 1).findViewById(R.id.predict_button).performClick();
        Intent friends = nextStarted(FriendsPredictionsActivity.class);
        assertEquals("c2", friends.getStringExtra("com.alviria.topfanz.challenge.id"));
        assertEquals("m2", friends.getStringExtra("com.alviria.topfanz.challenge.match.id"));
        assertEquals(Match.PredictionSelection.HOME, friends.getSerializableExtra("com.alviria.topfanz.challenge.match.prediction.result"));
    }

    @Test
    public void friendsScreenOffersFacebookThenShowsTheFriendsPicks() throws Exception {
        // A fan off Facebook picks a draw; a friend, a fan who connected Facebook, picks Liverpool.
        newFan();
        buy("c2", 100);
        service().placeBet("c2", new Predictions(new Prediction("m2", "draw", "200")));
        String friend = newFan();
        // The friend adds Facebook with a token built from its own id.
        TopFansServiceProvider.registerAndAddFacebookIdentifier(context(), new FacebookAuthorization("token-" + friend));
        buy("c2", 100);
        service().placeBet("c2", new Predictions(new Prediction("m2", "home", "200")));
        newFan();
        buy("c2", 100);
        service().placeBet("c2", new Predictions(new Prediction("m2", "away", "200")));
        Intent intent = new Intent(context(), FriendsPredictionsActivity.class)
                .putExtra("com.alviria.topfanz.challenge.id", "c2")
                .putExtra("com.alviria.topfanz.challenge.match.id", "m2")
                .putExtra("com.alviria.topfanz.challenge.match.prediction.result", Match.PredictionSelection.AWAY);
        final FriendsPredictionsActivity notOnFacebook = open(FriendsPredictionsActivity.class, intent);
        assertEquals(View.VISIBLE, notOnFacebook.findViewById(R.id.notFacebookUser).getVisibility());
        View facebookButton = notOnFacebook.findViewById(R.id.connectWithFriendsPredictionsFacebookButton);
        assertEquals(View.VISIBLE, facebookButton.getVisibility());

        // Connecting Facebook adds it to the fan's account and starts the screen again.
        facebookButton.performClick();
        // Connecting Facebook finishes this screen and starts it again, so the test waits until it
        // is finishing.
        waitFor(notOnFacebook::isFinishing);
        assertTrue(LoginPrefStore.getInstance(context()).isLoggedInByFacebook());
        // The restarted screen is built from the intent that the finished screen started.
        ActivityController<FriendsPredictionsActivity> screen = Robolectric.buildActivity(FriendsPredictionsActivity.class,
                nextStarted(FriendsPredictionsActivity.class)).setup();
        final FriendsPredictionsActivity onFacebook = screen.get();
        final ListView friends = (ListView) onFacebook.findViewById(android.R.id.list);
        waitFor(() -> friends.getAdapter() != null);
        View row = null;
        // The friend's row is found by fan id, since the list order is not asserted.
        for (int i = 0; i < friends.getCount(); i++) {
            if (((FriendsPredictions.PredictionInfo) friends.getItemAtPosition(i)).getFan().getId().equals(friend)) {
                row = friends.getAdapter().getView(i, null, friends);
            }
        }
        assertEquals(TopFansServiceProvider.getFan(friend, context()).getName(), text(row, R.id.friendName));
        assertEquals("predicted Liverpool to win", text(row, R.id.friendVotedFor));
        assertEquals(View.GONE, onFacebook.findViewById(R.id.notFacebookUser).getVisibility());
        // The chart and its subtitle count the fan and their friends only.
        View box = onFacebook.findViewById(R.id.prediction_box);
        // Only the friend counts, so one friend, and the chart splits the signed-in fan's away
        // pick and the friend's home pick at 50% each. The draw of the fan off Facebook is left
        // out.
        assertEquals("Friends who predicted this match: 1", text(box, R.id.second_line));
        assertEquals("50% 0% 50%", text(box, R.id.home_team_bar_text) + " " + text(box, R.id.draw_bar_text) + " " + text(box, R.id.away_team_bar_text));

        // Recreated by the system, as on rotation, the screen loads the same match again.
        screen.recreate();
        final ListView again = (ListView) screen.get().findViewById(android.R.id.list);
        waitFor(() -> again.getAdapter() != null);
        assertEquals("50%", text(screen.get().findViewById(R.id.prediction_box), R.id.home_team_bar_text));
    }

    @Test
    public void friendsScreenLeftWhileItLoadsShowsNothingMore() throws Exception {
        // Stores Facebook as the login type so the screen is set up as for a Facebook fan without
        // connecting one.
        LoginPrefStore.getInstance(context()).storeLoginType(RegistrationInfo.Type.facebook);
        // The load succeeds, or fails as for a challenge the server does not hold.
        for (String challengeId : new String[]{"c2", "c9"}) {
            // Each pass holds the executor before opening the screen, so the load queues.
            // awaitTasks then lets it finish while its result still waits on the main looper.
            CountDownLatch hold = holdTasks();
            FriendsPredictionsActivity screen = open(FriendsPredictionsActivity.class, new Intent(context(), FriendsPredictionsActivity.class)
                    .putExtra("com.alviria.topfanz.challenge.id", challengeId)
                    .putExtra("com.alviria.topfanz.challenge.match.id", "m2")
                    .putExtra("com.alviria.topfanz.challenge.match.prediction.result", Match.PredictionSelection.HOME));
            hold.countDown();
            awaitTasks();
            Fragment shown = null;
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FriendsPredictionsFragment) {
                    shown = fragment;
                }
            }
            // commitNow removes the fragment at once, before idle delivers the load's result to
            // it.
            screen.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
            idle();
            // No dialog means the removed fragment shows neither the loaded data nor an error.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void closingTheMainScreenWhileTheTabLoadsDropsTheLoad() throws Exception {
        // The hold keeps the tab's load queued until the activity has been destroyed.
        CountDownLatch hold = holdTasks();
        ActivityController<TopFansActivity> main = Robolectric.buildActivity(TopFansActivity.class,
                new Intent(context(), TopFansActivity.class).putExtra("com.alviria.topfanz.tab", 0)).setup();
        // The whole lifecycle runs down to destroy before the latch opens, so the result arrives
        // for a screen that is gone.
        main.pause().stop().destroy();
        hold.countDown();
        // The challenges arrive after the screen is gone and are dropped without a crash.
        finishTasks();
    }

    @Test
    public void aRefreshWithFewerOrMoreChallengesShowsThemAll() {
        // The backend list has five challenges, the count every refresh must reach.
        List<Challenge> all = TopFansServiceProvider.challengeList(context(), "en,en");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        // Sizes 2 and 7 start the adapter below and above five; with 7, the modulo repeats entries
        // 0 and 1 after 0 to 4.
        for (int size : new int[]{2, 7}) {
            Challenge[] shown = new Challenge[size];
            for (int i = 0; i < size; i++) {
                shown[i] = all.get(i % all.size());
            }
            final PredictionAdapter adapter = new PredictionAdapter(host, R.layout.fragment_challenge_item, shown,
                    ((TopFansApplication) host.getApplication()).getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER));
            list.setAdapter(adapter);
            idle();
            // The repeating task refreshes from the server until the count reaches five. Stopping
            // it and idling leaves no later refresh to change the list.
            adapter.startRepeatingTask();
            waitFor(() -> adapter.getCount() == 5);
            adapter.stopRepeatingTask();
            idle();
            // The ListView's own count shows it was told of the new data, not only the adapter.
            assertEquals(5, list.getCount());
        }
    }
}
