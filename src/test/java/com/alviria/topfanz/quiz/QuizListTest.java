/*
 * Checks the quiz tab of the main screen against the backend that StandInBackend serves. It covers
 * how the list seeded from the bundled file gives way to the backend's list, how a paid quiz is
 * bought or refused, and where a row's high-score link leads. Each test starts from a newly
 * registered fan whose backend balance is copied into CreditsStore. It then opens the tab through
 * seededQuizTab, which clears the list's fetch time and waits for the bundled quizzes, and
 * QuizFlow's helpers run the main looper between steps.
 */
package com.alviria.topfanz.quiz;

import static com.alviria.topfanz.quiz.QuizFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.engage.shop.Item;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.leaderboards.LeaderboardActivity;
import com.alviria.topfanz.realm.tasks.RealmHolder;
import com.alviria.topfanz.shop.CreditsStore;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizListTest {

    private static final String PAID = "Premier League 2013-14";

    @Before
    public void setUp() throws Exception {
        newFan();
    }

    /**
     * The row is used unchecked, so this expects a title already listed on the tab.
     */
    private static String price(TopFansActivity main, String title) {
        return ((TextView) row(main, title).findViewById(R.id.quizPrice)).getText().toString();
    }

    @Test
    public void theQuizTabListsTheBundledQuizzesThenTheBackends() throws Exception {
        // Bought elsewhere: the bundled list still offers it, the backend's list has it unlocked.
        QuizFlow.<List<KeyValue>>await(cb -> service().buySingleItem(new KeyValue("premier_league_prev_season", 200), cb));
        final TopFansActivity main = seededQuizTab().get();
        waitFor(() -> "200 credits".equals(price(main, PAID)));
        // A bundled quiz with no bundled logo loads its image id from this machine's backend.
        waitFor(() -> ((ImageView) row(main, "South American Football").findViewById(R.id.quizImage)).getDrawable() != null);
        // An hour and five minutes later the next sign-in's task fetches the backend's list.
        context().getSharedPreferences("realm_list_quizzes", Context.MODE_PRIVATE).edit()
                .putLong("realm_list_quizzes_last_fetch_time", System.currentTimeMillis() - 65 * 60000).commit();
        // A second run of the task, now with a last fetch time 65 minutes old, replaces the
        // bundled rows, so the same row reads Bought and its button Play instead of a price.
        startListTask();
        waitFor(() -> "Bought".equals(price(main, PAID)));
        assertEquals("Play", ((TextView) row(main, PAID).findViewById(R.id.quizPlay)).getText().toString());
    }

    @Test
    public void aPaidQuizIsBoughtOnlyWithEnoughCredits() throws Exception {
        TopFansActivity main = seededQuizTab().get();
        // Spending on another item leaves this fan 100 credits on the backend, and the remainder
        // is copied into CreditsStore so the app sees it too; 100 is below the quiz's 200-credit
        // price.
        List<KeyValue> left = await(cb -> service().buyMultipleItems(Arrays.asList(new Item("x3", 9, 100)), cb));
        CreditsStore.getInstance(context()).setTotalCredits(left.get(0).getValue());
        click(row(main, PAID).findViewById(R.id.quizPlay));
        waitFor(() -> context().getString(R.string.quiz_buy_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused purchase opens no start screen and leaves the local balance at 100.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(100, CreditsStore.getInstance(context()).getTotalCredits());

        // Registering a second fan signs the app in with a fresh balance, and the same open tab
        // then buys the quiz, charging 200 both locally and on the backend.
        int credits = newFan();
        click(row(main, PAID).findViewById(R.id.quizPlay));
        Intent start = started(main, QuizStartActivity.class);
        assertEquals("premier_league_prev_season", start.getStringExtra("com.alviria.topfanz.quizname"));
        assertEquals(credits - 200, CreditsStore.getInstance(context()).getTotalCredits());
        assertEquals(credits - 200, balance());
    }

    @Test
    public void theHighScoreLinkOpensTheQuizLeaderboard() throws Exception {
        TopFansActivity main = seededQuizTab().get();
        // The high-score link carries the quiz name arsenal_test and the service type quiz to the
        // leaderboard screen.
        click(row(main, "Arsenal").findViewById(R.id.quizHighScore));
        Intent board = started(main, LeaderboardActivity.class);
        assertEquals("arsenal_test", board.getStringExtra("leaderboard_name"));
        assertEquals("quiz", board.getStringExtra("leaderboard_service_type"));
    }

    @Test
    public void aListWriteAfterTheTabHasGoneChangesNothing() throws Exception {
        // The test asserts nothing: it passes as long as committing a write to the quiz list's
        // Realm and idling the main looper raise no exception once the tab's activity is
        // destroyed.
        seededQuizTab().pause().stop().destroy();
        Realm realm = RealmHolder.getInstance(context(), "realm_quizzes_list");
        realm.beginTransaction();
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
