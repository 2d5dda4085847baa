/*
 * Runs the start screen and the three sign-in ways through the app's own activities under
 * Robolectric against StandInBackend, following each step through the intents the screens start.
 * setUp resets the singleton stores onto this test's application, and finishBackgroundWork drains
 * AsyncTasks and the app's executor after each test. MainScreenTest shares the static helpers
 * click, launch and waitFor. nextStarted buffers started intents so that one of the expected class
 * can be picked out among several.
 */
package com.alviria.topfanz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.alviria.topfanz.engage.login.LoginHelper;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.login.EnterPinActivity;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.login.PhoneNumActivity;
import com.alviria.topfanz.teams.PickFavoriteTeamsActivity;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.UserPrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start and the three ways to sign in, through the app's own screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;
    /**
     * Started intents taken from the shadow application but not yet matched; nextStarted keeps
     * them for its later calls.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        // An installed app is signed; MainActivity logs the key hashes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1})};
        // The stores are singletons keeping the preferences of the first context they are given.
        for (Class<?> store : new Class<?>[]{LoginPrefStore.class, CredentialsPrefStore.class, UserPrefStore.class, LoginHelper.class}) {
            for (Field field : store.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == store) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            // Each store is created at once on this application, so later callers get instances
            // bound to it.
            store.getMethod("getInstance", Context.class).invoke(null, app);
        }
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        // The app's AsyncTasks run one after another: once a marker has run, the results of all
        // earlier tasks are posted. Their chains, and the executor's tasks, end here, not in the
        // next test.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MainActivity.Constants.executorService;
        // ran starts true so the loop runs at least once. The loop repeats while a pass found work
        // on the main looper or the executor still has an active thread.
        boolean ran = true;
        while (ran || executor.getActiveCount() > 0) {
            CountDownLatch marker = new CountDownLatch(1);
            // The marker queues behind every earlier task on the serial executor, so its
            // count-down means their background parts have finished.
            AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
            assertTrue(marker.await(20, TimeUnit.SECONDS));
            // Pending main-looper work means a task posted a result, which may start further
            // tasks, so another pass follows.
            ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives executor threads time to start or finish before getActiveCount is
            // read again.
            Thread.sleep(50);
        }
    }

    @Test
    public void newUserReachesTheLoginPage() {
        // With nothing stored, the splash must lead to LoginActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextStarted(LoginActivity.class);
    }

    @Test
    public void aVersionBelowTheBackendsMinimumIsToldToUpgradeAndGoesNoFurther() {
        // The installed version is set to 0.9, low enough for the force-upgrade dialog. Accepting
        // it must finish the splash and start nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.version_force_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playingWithoutAccountRegistersLogsInAndLeadsThroughIntroToTeamPick() {
        // Robolectric records started intents without creating their activities, so each next
        // screen is launched by hand from its intent.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_simple_button);
        launch(nextStarted(MainActivity.class));
        nextStarted(IntroScreenActivity.class);
        // Polls until credentials of type simple and the user prefs agree on one id.
        waitForFan(RegistrationInfo.Type.simple);

        click(Robolectric.buildActivity(IntroScreenActivity.class).setup().get(), R.id.intro_continue_button);
        // Continuing from the intro must write the show_intro_screen key to the topfans
        // preferences and lead to the team pick.
        assertTrue(app.getSharedPreferences("topfans", Context.MODE_PRIVATE).contains("show_intro_screen"));
        nextStarted(PickFavoriteTeamsActivity.class);
    }

    @Test
    public void phoneWayGetsTokenRejectsWrongPinAndRegistersWithRightPin() {
        // The number ends in the clock's nanoseconds modulo 100000, so most runs register a
        // different phone number.
        String msisdn = "4477009" + System.nanoTime() % 100000;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is set ready with operator code 23410 before the login screen is created, so the
        // phone way runs with a SIM present.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("23410");
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_phone_button);
        Activity phone = launch(nextStarted(PhoneNumActivity.class));
        ((EditText) phone.findViewById(R.id.loginPhoneNum)).setText(msisdn);
        click(phone, R.id.loginPhoneOkButton);
        Intent pinIntent = nextStarted(EnterPinActivity.class);
        // The PIN screen must receive a token in its intent.
        assertNotNull(pinIntent.getStringExtra("com.alviria.topfans.token"));

        Activity pinScreen = launch(pinIntent);
        final EditText pin = (EditText) pinScreen.findViewById(R.id.loginPin);
        String rightPin = StandInBackend.smsPin(msisdn);
        // The wrong PIN differs from the right one by choice: 1111 when the right PIN is 0000,
        // otherwise 0000.
        pin.setText("0000".equals(rightPin) ? "1111" : "0000");
        click(pinScreen, R.id.loginPinOkButton);
        waitFor(() -> pin.getError() != null);
        // The wrong PIN must put the error string on the field. The right PIN then has to lead to
        // MainActivity and an msisdn fan.
        assertEquals(app.getString(R.string.login_pin_error_incorrect_phone_num), pin.getError().toString());

        pin.setText(rightPin);
        click(pinScreen, R.id.loginPinOkButton);
        launch(nextStarted(MainActivity.class));
        waitForFan(RegistrationInfo.Type.msisdn);
    }

    @Test
    public void facebookWayRegistersThroughTheStandInSession() {
        // The facebook button must lead to MainActivity, a fan of type facebook and then the intro
        // screen.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_facebook_button);
        launch(nextStarted(MainActivity.class));
        waitForFan(RegistrationInfo.Type.facebook);
        nextStarted(IntroScreenActivity.class);
    }

    @Test
    public void storedCredentialsLogStraightIn() {
        // Credentials, a login type and a false show_intro_screen are stored first. The splash
        // must then skip both the login page and the intro, going through MainActivity to
        // TopFansActivity.
        RegistrationInfo registered = RestAdapterProvider.getKindredFrontDefaultTopFansService(app).register();
        CredentialsPrefStore.getInstance(app).update(registered);
        LoginPrefStore.getInstance(app).storeLoginType(RegistrationInfo.Type.simple);
        app.getSharedPreferences("topfans", Context.MODE_PRIVATE).edit().putBoolean("show_intro_screen", false).commit();

        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(nextStarted(MainActivity.class));
        nextStarted(TopFansActivity.class);
        // Logging in must write the registered id into the user prefs.
        assertEquals(registered.getId(), UserPrefStore.getInstance(app).getString(UserPrefStore.KEY_ID, null));
    }

    @Test
    public void offlineTheLoginPageOpensWithTheNetworkToast() {
        // Without an active network but with a stored login type, MainActivity must toast
        // network_disconnected and fall back to LoginActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginPrefStore.getInstance(app).storeLoginType(RegistrationInfo.Type.simple);

        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(nextStarted(MainActivity.class));
        assertEquals(app.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
        nextStarted(LoginActivity.class);
    }

    /**
     * Idles the main looper after the click, so the click's posted work, such as starting an
     * activity, has run.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        try {
            // Creates the activity named by the intent's component with that intent, as the system
            // would after startActivity; an unknown class name fails the test.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The started activity of the expected class; Robolectric hands started intents back newest first. */
    private Intent nextStarted(final Class<? extends Activity> expected) {
        // The array lets the lambda report its match. Each poll moves newly started intents into
        // started, and the scan keeps the last match in that list.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (intent.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = intent;
                }
            }
            // With no match found[0] is null, which the list does not hold, so remove returns
            // false and polling goes on. A match is removed so that no later call returns it
            // again.
            return started.remove(found[0]);
        });
        return found[0];
    }

    /** Waits until this test's fan, registered the given way, is logged in (in the "me" prefs). */
    private void waitForFan(final RegistrationInfo.Type type) {
        waitFor(() -> {
            String id = CredentialsPrefStore.getInstance(app).getId();
            // The type check ties the credentials to this test's sign-in way, and the id match
            // shows that login wrote them to the user prefs.
            return type == CredentialsPrefStore.getInstance(app).getType() && id != null
                    && id.equals(UserPrefStore.getInstance(app).getString(UserPrefStore.KEY_ID, null));
        });
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; fail throws AssertionError, so the loop always ends by returning or
        // by throwing.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers what background threads posted, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The pause between polls lets background threads progress without a busy loop.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
