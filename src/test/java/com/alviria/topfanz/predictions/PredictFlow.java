package com.alviria.topfanz.predictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.alviria.topfanz.C;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.quiz.QuizFlow;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

/** Steps the predictions and leaderboard tests share: a new fan, waiting, the screens started. */
public final class PredictFlow {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new fan on the stand-in backend and signs the app in as that fan, without Facebook. */
    public static String newFan() {
        StandInBackend.start();
        RegistrationInfo registered = RestAdapterProvider.getKindredFrontDefaultTopFansService(context()).register();
        CredentialsPrefStore.getInstance(context()).update(registered);
        LoginPrefStore.getInstance(context()).storeLoginType(RegistrationInfo.Type.simple);
        return registered.getId();
    }

    public static TopFansService service() {
        return RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context(), C.ALVIRIA_KINDRED_ENDPOINT);
    }

    /** Buys a paid challenge with the signed-in fan's credits, as a challenge's card does before its bet. */
    public static void buy(String challengeId, int price) throws Exception {
        QuizFlow.<List<KeyValue>>await(cb -> service().buySingleItem(new KeyValue(challengeId, price), cb));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets every AsyncTask started so far finish; their results wait on the main looper. */
    public static void awaitTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
    }

    /** Lets every AsyncTask started so far finish, then delivers its result on the main thread. */
    public static void finishTasks() throws Exception {
        awaitTasks();
        idle();
    }

    /**
     * Holds back the AsyncTasks started from now on until the returned latch opens: by the test's
     * countDown, or by itself after 5 s, so that a main thread waiting on such a task goes on.
     */
    public static CountDownLatch holdTasks() {
        final CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            hold.countDown();
        });
        return hold;
    }

    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static Intent nextStarted(Class<? extends Activity> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
