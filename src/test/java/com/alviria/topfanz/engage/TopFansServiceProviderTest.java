/*
 * Robolectric tests of TopFansServiceProvider against StandInBackend, which setUp starts before
 * each case along with the application context. Each case first registers an anonymous fan through
 * registerAndLogin and stores its credentials, and the later provider calls are checked against
 * that fan's id. Results that arrive later, such as a Retrofit callback or an error bulletin, are
 * polled with waitFor, which also drains the main looper so queued work can run. The cases check
 * that login returns the stored fan, that a leaderboard read with its ETag is answered 304 without
 * a bulletin, and that a failed lookup returns null and posts a bulletin.
 */
package com.alviria.topfanz.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alviria.topfanz.C;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.leaderboard.Leaderboard;
import com.alviria.topfanz.engage.leaderboard.LeaderboardResult;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.quiz.Answer;
import com.alviria.topfanz.engage.quiz.Answers;
import com.alviria.topfanz.engage.quiz.Status;
import com.alviria.topfanz.exception.HttpNotModifiedException;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class TopFansServiceProviderTest {

    private Context context;

    @Before
    public void setUp() {
        StandInBackend.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** A new anonymous fan, registered and stored as the app does, then logged in. */
    private Fan registerAndLogin() {
        RegistrationInfo info = RestAdapterProvider.getKindredFrontDefaultTopFansService(context).register();
        // The credentials are stored before login, in the app's order, and the first case compares
        // the stored id with the returned fan's id.
        CredentialsPrefStore.getInstance(context).update(info);
        return TopFansServiceProvider.login(context, info, C.ALVIRIA_KINDRED_ENDPOINT);
    }

    /**
     * Polls up to 100 times at 100 ms, so about ten seconds at most, idling the main looper after
     * each sleep so callbacks posted to it get delivered; the final assertTrue turns a timeout
     * into a test failure instead of a silent return.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void registrationThenLoginGivesTheFan() {
        Fan fan = registerAndLogin();

        assertNotNull(fan);
        assertEquals(CredentialsPrefStore.getInstance(context).getId(), fan.getId());
        assertNotNull(fan.getName());
    }

    @Test
    public void leaderboardReadTwiceIsNotModifiedOnTheSameETag() throws Exception {
        Fan fan = registerAndLogin();
        Answer answer = new Answer();
        answer.setQuestionId("1");
        answer.setAnswer("0");
        answer.setPoints(30);
        final Answers answers = new Answers();
        answers.setAnswers(Collections.singletonList(answer));
        answers.setScore(30);
        final AtomicReference<Status> status = new AtomicReference<>();
        // endQuiz answers through a callback, so the status goes into an AtomicReference the test
        // thread can read; any failure fails the test with the error text.
        TopFansServiceProvider.endQuiz("rules_of_soccer_test", answers, new Callback<Status>() {
            @Override
            public void success(Status s, Response response) {
                status.set(s);
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error.toString());
            }
        }, context);
        // The board read below expects the posted score of 30, so it must wait for the quiz end to
        // be acknowledged.
        waitFor(() -> status.get() != null);

        // With a null ETag the read is unconditional; the result carries both the board and the
        // ETag used for the second read.
        LeaderboardResult first = TopFansServiceProvider.getLeaderboard("rules_of_soccer_test", "10", null, null, context);
        Leaderboard board = first.getLeaderboard().get();
        assertEquals(fan.getId(), board.getFanItem().getFanId());
        assertEquals(Integer.valueOf(30), board.getFanItem().getScore());
        // The bulletin count is taken before the 304 read so the last assertion can show that a
        // not-modified answer sends no error bulletin.
        int bulletins = StandInBackend.bulletins().size();
        try {
            // Passing the first ETag back makes the server answer 304, which surfaces as
            // HttpNotModifiedException wrapping the RetrofitError whose response holds that
            // status.
            TopFansServiceProvider.getLeaderboard("rules_of_soccer_test", "10", null, first.getEtag().get(), context);
            fail("an unchanged board is not modified");
        } catch (HttpNotModifiedException expected) {
            assertEquals(304, expected.getCause().getResponse().getStatus());
        }
        assertEquals(bulletins, StandInBackend.bulletins().size());
    }

    @Test
    public void failedCallSendsABulletinAndReturnsTheFallback() throws Exception {
        registerAndLogin();
        final int before = StandInBackend.bulletins().size();

        // An unknown id makes getFan fail on the server; the provider returns null rather than
        // throwing, and the bulletin arrives afterwards.
        assertNull(TopFansServiceProvider.getFan("no-such-fan", context));

        waitFor(() -> StandInBackend.bulletins().size() > before);
        // The new bulletin is the first one after the earlier count, so it sits at index before.
        String bulletin = StandInBackend.bulletins().get(before);
        assertTrue(bulletin, bulletin.startsWith("topfans-android/error: ") && bulletin.contains("\"action\":\"getFan\""));
    }
}
