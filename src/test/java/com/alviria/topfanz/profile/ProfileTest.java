/*
 * Drives the profile screens for a fan registered and logged in before each test. The backend is
 * restarted, and the emulated SIM gets an operator name. profile() opens ProfileActivity and waits
 * until the success rate is visible, which shows the fan's data has loaded. The menu tests then
 * open a dialog through dialogOf and act on its buttons. Tests check what the screens show, the
 * about, feedback and delete dialogs, a refused delete, and connecting Facebook.
 */
package com.alviria.topfanz.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.SplashActivity;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.engage.login.LoginHelper;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.predictions.PredictFlow;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.UserPrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.StandInBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screens as a signed-in fan sees them, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set in signIn before each test; the tests pass it to the prefs stores, services and intents.
     */
    private Context context;
    /**
     * The fan returned by the login in signIn; its id and name are compared with what the screens
     * show.
     */
    private Fan me;

    @Before
    public void signIn() {
        StandInBackend.start();
        context = RuntimeEnvironment.getApplication();
        // A device's ready SIM has an operator name; Robolectric's has none until one is set.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Stand-in Mobile");
        me = newFan();
        // The logged-in fan's details are written to the user prefs, which delete must clear
        // later.
        LoginHelper.getInstance(context).updateUserPrefs(me);
    }

    /** A fan registered and logged in on the backend, its credentials stored as the app stores them. */
    private Fan newFan() {
        // The credentials are stored before login, and the Fan comes from that login, not from the
        // registration.
        RegistrationInfo registration = RestAdapterProvider.getKindredFrontDefaultTopFansService(context).register();
        CredentialsPrefStore.getInstance(context).update(registration);
        return TopFansServiceProvider.login(context, registration, C.ALVIRIA_KINDRED_ENDPOINT);
    }

    /**
     * Polls every 50 ms for about 10 s, running the main looper before each check. A Callable lets
     * conditions throw checked exceptions, and an AssertionError fails the test on timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ProfileActivity profile() throws Exception {
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The success rate becomes visible only once the fan's data is in, so returning earlier
        // would leave fields empty.
        waitFor(() -> activity.findViewById(R.id.predictionsSuccessRate).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static AlertDialog dialogOf(int menuItem, ProfileActivity activity) {
        // The menu click goes through the activity's shadow; idling the looper lets the dialog
        // show before the latest one is read.
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileShowsNamePhotoWallpaperAndSuccessRate() throws Exception {
        ProfileActivity activity = profile();
        View content = activity.findViewById(R.id.profile_fragment);
        assertEquals(me.getName(), text(content, R.id.profileName));
        // A new fan has no predictions, so its success rate is 0%.
        assertEquals("0%", text(content, R.id.predictionsSuccessRate));
        assertEquals(activity.getString(R.string.predictions_correct_info), text(content, R.id.predictionsSuccessRateText));
        ImageView photo = (ImageView) content.findViewById(R.id.profilePhoto);
        // The photo starts as the placeholder and is replaced once loaded, so the wait ends when
        // its resource id changes.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.profile_placeholder_photo);
        // A BitmapDrawable background means the wallpaper image has been applied.
        assertTrue(content.getBackground() instanceof BitmapDrawable);
        // The fan is not on Facebook, so the button is offered.
        assertEquals(View.VISIBLE, content.findViewById(R.id.connectWithFacebookButton).getVisibility());
    }

    @Test
    public void otherFansProfileShowsTheirsAndAnUnknownFanIsNotFound() throws Exception {
        Fan other = newFan();
        Intent intent = new Intent(context, ViewOtherProfileActivity.class).putExtra("com.alviria.topfanz.PROFILE_ID", other.getId());
        final ViewOtherProfileActivity activity = Robolectric.buildActivity(ViewOtherProfileActivity.class, intent).setup().get();
        final View content = activity.findViewById(R.id.view_other_profile_fragment);
        waitFor(() -> content.findViewById(R.id.successRate).getVisibility() == View.VISIBLE);
        assertEquals(other.getName(), text(content, R.id.profileName));
        assertEquals("0%", text(content, R.id.successRate));
        assertTrue(content.getBackground() instanceof BitmapDrawable);

        // The screen turns while the fetch runs: only the recreated screen answers.
        intent.putExtra("com.alviria.topfanz.PROFILE_ID", "no-such-fan");
        CountDownLatch fetching = PredictFlow.holdTasks();
        // The held executor keeps the first instance's fetch queued while recreate destroys it and
        // builds a second one with the same intent.
        final ViewOtherProfileActivity unknown = Robolectric.buildActivity(ViewOtherProfileActivity.class, intent).setup().recreate().get();
        fetching.countDown();
        PredictFlow.finishTasks();
        // Exactly one dialog shows, so only the recreated screen reported the unknown fan.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unknown.getString(R.string.dialog_view_other_profile_not_found), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Dismissing the not-found dialog finishes the screen, which idling lets complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aboutShowsTheSystemInformation() throws Exception {
        AlertDialog dialog = dialogOf(R.id.action_about, profile());
        String message = shadowOf(dialog).getMessage().toString();
        // The message is passed as the failure text, so a failing check prints the whole dialog.
        assertTrue(message, message.contains("topfanId: " + me.getId()));
        assertTrue(message, message.contains("Device Information"));
    }

    @Test
    public void feedbackSendsAnEmailWithTheTextAndTheSystemInformation() throws Exception {
        ProfileActivity activity = profile();
        AlertDialog dialog = dialogOf(R.id.action_feedback, activity);
        ((EditText) shadowOf(dialog).getView()).setText("Great quizzes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email is wrapped in a chooser, so the send intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{C.ALVIRIA_TOPFANS_FEEDBACK}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body puts the typed text first, then a blank line, then the system information with
        // the fan's id.
        assertTrue(body, body.startsWith("Great quizzes\n\n") && body.contains("topfanId: " + me.getId()));
    }

    @Test
    public void deleteAsksThenDeletesTheFanClearsLocalDataAndRestartsAtTheSplash() throws Exception {
        final ProfileActivity activity = profile();
        AlertDialog dialog = dialogOf(R.id.action_delete_profile, activity);
        assertEquals(activity.getString(R.string.menu_delete_are_you_sure), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks below.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // Local credentials, the stored name, and the fan on the server must all be gone.
        assertFalse(CredentialsPrefStore.getInstance(context).containsId());
        assertNull(UserPrefStore.getInstance(context).getString("name", null));
        assertNull(TopFansServiceProvider.getFan(me.getId(), context));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheFanSignedInAndSaysSo() throws Exception {
        final ProfileActivity activity = profile();
        // A fresh stand-in no longer knows the fan, so it refuses the delete.
        StandInBackend.reset();
        final AlertDialog ask = dialogOf(R.id.action_delete_profile, activity);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a new dialog has replaced the confirmation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals(activity.getString(R.string.exception_dialog_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused delete leaves the credentials in place and starts no activity.
        assertTrue(CredentialsPrefStore.getInstance(context).containsId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookButtonConnectsFacebookToTheAccountAndRefreshes() throws Exception {
        final ProfileActivity activity = profile();
        // Connecting finishes this screen and starts a new ProfileActivity.
        activity.findViewById(R.id.connectWithFacebookButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(RegistrationInfo.Type.facebook, CredentialsPrefStore.getInstance(context).getType());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), restart.getComponent().getClassName());
        ProfileActivity refreshed = Robolectric.buildActivity(ProfileActivity.class, restart).setup().get();
        // The refreshed screen no longer offers the button, whether it is hidden or gone.
        assertNotEquals(View.VISIBLE, refreshed.findViewById(R.id.connectWithFacebookButton).getVisibility());
    }
}
