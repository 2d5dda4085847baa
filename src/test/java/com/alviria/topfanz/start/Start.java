package com.alviria.topfanz.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alviria.topfanz.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (host side, not a test): starts the stand-in backend, launches SplashActivity
 * under Robolectric with the endpoint pointing at it, lets the main looper run, follows each
 * activity the app starts by itself and prints what each screen shows. It stops when no screen has
 * been opened for a while. The system property {@code start.taps} names buttons (view ids) to tap,
 * in order, once the screen showing them is up, e.g. {@code login_simple_button intro_continue_button};
 * {@code id=text} types the text into that field instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final long QUIET_MS = 8000;

    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println("start failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
            failures++;
        }
        // The app's background loops run for ever; the start ends here.
        System.exit(failures == 0 ? 0 : 1);
    }

    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend: " + StandInBackend.start());
        Application app = RuntimeEnvironment.getApplication();
        // An installed app is signed; MainActivity logs the key hashes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1})};
        // A phone has a SIM; 23410 is a UK operator the stand-in knows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("23410");
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").trim().split("\\s+")));
        taps.remove("");

        Activity activity = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            printToastsAndDialogs();
            // Robolectric hands started intents back newest first.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                activity = show(launch(next));
                quietSince = System.currentTimeMillis();
            }
            if (started.isEmpty() && !taps.isEmpty() && tap(activity, taps.get(0))) {
                taps.remove(0);
                quietSince = System.currentTimeMillis();
            } else if (started.isEmpty()) {
                Thread.sleep(100);
            }
        }
        System.out.println("== nothing more opened; the start stops here");
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private boolean tap(Activity activity, String idName) {
        String[] typed = idName.split("=", 2);
        idName = typed[0];
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null || !view.isShown() || !view.isEnabled()) {
            return false;
        }
        if (typed.length == 2) {
            System.out.println("-- type " + typed[1] + " into " + idName);
            ((EditText) view).setText(typed[1]);
            return true;
        }
        System.out.println("-- tap " + idName);
        view.performClick();
        return true;
    }

    private Activity show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "   ");
        return activity;
    }

    private void printToastsAndDialogs() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                System.out.println("-- dialog:");
                printTexts(dialog.getWindow().getDecorView(), "   ");
            }
        }
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = text.getText().toString();
            if (view instanceof EditText && line.isEmpty() && text.getHint() != null) {
                line = "[" + text.getHint() + "]";
            }
            if (text.getError() != null) {
                line += "  (" + text.getError() + ")";
            }
            if (!line.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + line);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
