package com.alviria.topfanz.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.quiz.realm.RealmQuizzesHelper;
import com.alviria.topfanz.realm.tasks.RealmReadQuizListFromBackendTask;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInBackend;

/** Steps the quiz tests share: a new fan on the stand-in backend, waiting, clicking, the quiz tab. */
public final class QuizFlow {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new fan on the stand-in backend, signs the app in as that fan and shows its balance. */
    static int newFan() throws Exception {
        StandInBackend.start();
        CredentialsPrefStore.getInstance(context()).update(
                RestAdapterProvider.getKindredFrontDefaultTopFansService(context()).register());
        int balance = balance();
        CreditsStore.getInstance(context()).setTotalCredits(balance);
        return balance;
    }

    static TopFansService service() {
        return RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context(), C.ALVIRIA_KINDRED_ENDPOINT);
    }

    /** Makes one asynchronous call to the backend as the app's service does and returns its answer. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Consumer<Callback<T>> call) throws Exception {
        final Object[] result = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) {
                result[0] = t;
            }

            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof RetrofitError) throw (RetrofitError) result[0];
        return (T) result[0];
    }

    /** The signed-in fan's balance on the backend. */
    static int balance() throws Exception {
        return QuizFlow.<KeyValue>await(cb -> service().getBalance(cb)).getValue();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s of real time. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a view the way a finger can: only when it shows and takes clicks. */
    static void click(View view) {
        assertTrue("clickable " + view, view.getVisibility() == View.VISIBLE && view.isEnabled() && view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the given one started, checked to be of the given class. */
    static Intent started(Activity from, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the background quiz-list task as each sign-in does; it runs on, sleeping between passes. */
    static void startListTask() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Thread thread = new Thread(new RealmReadQuizListFromBackendTask(context()));
        thread.setDaemon(true);
        thread.start();
    }

    /** A first sign-in: the task seeds the list from the bundled file, then the main screen opens on the quiz tab. */
    static ActivityController<TopFansActivity> seededQuizTab() throws Exception {
        context().getSharedPreferences("realm_list_quizzes", Context.MODE_PRIVATE).edit().clear().commit();
        startListTask();
        waitFor(() -> RealmQuizzesHelper.getRealmQuizzes(context()).size() >= 9);
        Intent intent = new Intent(context(), TopFansActivity.class).putExtra("com.alviria.topfanz.tab", 2);
        ActivityController<TopFansActivity> main = Robolectric.buildActivity(TopFansActivity.class, intent).setup();
        waitFor(() -> row(main.get(), "Arsenal") != null);
        return main;
    }

    /** The start screen of the quiz with that name, opened as its list row and the end screen do. */
    static ActivityController<QuizStartActivity> startScreen(String name, String points, String factor) {
        Intent intent = new Intent(context(), QuizStartActivity.class)
                .putExtra("com.alviria.topfanz.quizname", name)
                .putExtra("com.alviria.topfanz.quizpointsperquestion", points)
                .putExtra("com.alviria.topfanz.quizcreditfactor", factor);
        return Robolectric.buildActivity(QuizStartActivity.class, intent).setup();
    }

    /**
     * Presses Play on the start screen and, once it starts the question screen, moves on to that as
     * Android does: the start screen pauses, the question screen comes up, the start screen stops.
     */
    static ActivityController<QuestionActivity> play(ActivityController<QuizStartActivity> start) throws Exception {
        click(start.get().findViewById(R.id.quizStartPlayButton));
        return next(start, started(start.get(), QuestionActivity.class), QuestionActivity.class);
    }

    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Intent intent, Class<T> to) {
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(to, intent).setup();
        from.stop();
        return next;
    }

    /** Answers the question on screen, rightly or wrongly, and waits for the next one. */
    static void answer(QuestionActivity quiz, boolean right) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.option0, R.id.option1, R.id.option2, R.id.option3}) {
            View option = quiz.findViewById(id);
            if (((QuestionActivity.AnswerTag) option.getTag()).isCorrect == right && option.getVisibility() == View.VISIBLE) {
                click(option);
                idleFor(1500);
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    static QuizListFragment quizTab(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuizListFragment) return (QuizListFragment) fragment;
        }
        return null;
    }

    /** The row of the quiz with that title on the quiz tab, or null while it is not listed. */
    static View row(FragmentActivity main, String title) {
        QuizListFragment tab = quizTab(main);
        if (tab == null || tab.getListAdapter() == null) return null;
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            View row = tab.getListAdapter().getView(i, null, tab.getListView());
            if (title.equals(((TextView) row.findViewById(R.id.quizTitle)).getText().toString())) return row;
        }
        return null;
    }
}
