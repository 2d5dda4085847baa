/*
 * Drives the shop screen against the backend that StandInBackend serves. It covers the list of
 * credit packs, a purchase that ends with the no-funds toast, and the free-credits unlock, which
 * sends a registration SMS and waits for a push reporting success. Each test starts the backend,
 * clears the billing preferences, makes the SIM report ready with an operator code, and registers
 * and signs in a new fan. It then opens the shop and waits until its list has rows. Waiting here
 * polls the main looper every 100 ms for a given number of seconds and then asserts the condition.
 */
package com.alviria.topfanz.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.billing.BillingPrefStore;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private Context context;
    private RegistrationInfo fan;
    /**
     * Set in setUp and replaced by each openShop call, so after a second call they refer to the
     * new shop screen.
     */
    private ActivityController<ShopActivity> shopScreen;
    private ShopActivity shop;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        context = RuntimeEnvironment.getApplication();
        // The billing store is a singleton that keeps what earlier tests stored (reg_running...).
        BillingPrefStore.getInstance(context).getSp().edit().clear().commit();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("23410");
        // The fan is kept because the unlock SMS text must carry its id.
        fan = RestAdapterProvider.getKindredFrontDefaultTopFansService(context).register();
        CredentialsPrefStore.getInstance(context).update(fan);
        openShop();
    }

    private void openShop() throws Exception {
        shopScreen = Robolectric.buildActivity(ShopActivity.class).setup();
        shop = shopScreen.get();
        list = (ListView) shop.findViewById(android.R.id.list);
        // Rows exist only once the adapter is set and the list has children, so both are checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        }, 10);
    }

    /**
     * Checks the condition, then sleeps 100 ms and idles the main looper, at most seconds × 10
     * times; 10 seconds gives 100 rounds. The final assert fails the test if the condition still
     * does not hold.
     */
    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Only the latest toast is compared, so a matching toast followed by another one does not
     * count.
     */
    private static void waitForToast(final String text, int seconds) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, seconds);
    }

    /**
     * Reads the credits label of the row that is the list's i-th child, so it covers only rows the
     * list has laid out.
     */
    private String rowCredits(int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.shopItemCredits)).getText().toString();
    }

    @Test
    public void listsTheBackendItemsSortedByCreditsWithoutTheBonus() {
        // Three packs are listed, ascending by credits and grouped with commas, with no bonus row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1,000 credits", rowCredits(0));
        assertEquals("2,500 credits", rowCredits(1));
        assertEquals("5,000 credits", rowCredits(2));
        assertEquals("$0.99", ((TextView) list.getChildAt(0).findViewById(R.id.shopItemPriceLabel)).getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.unlockButton).getVisibility());
    }

    @Test
    public void buyingAsksThenEndsWithTheNoFundsToast() throws Exception {
        // The third row is the 5,000-credit pack at $3.99, the values the confirmation message is
        // formatted with.
        list.getChildAt(2).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.shop_billing_purchase_are_you_sure, "5,000 credits", "$3.99"),
                shadowOf(ask).getMessage().toString());

        // Confirming runs the purchase; after the no-funds toast the progress bar hides again and
        // the shop stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(context.getString(R.string.shop_billing_status_no_funds), 10);
        assertEquals(View.GONE, shop.findViewById(R.id.progressBar).getVisibility());
        assertTrue(!shop.isFinishing());
    }

    @Test
    public void unlockSendsTheRegistrationSmsAndEndsWithThePushedStatus() throws Exception {
        // The idle lets the unlock dialog appear before its views are read.
        shop.findViewById(R.id.unlockButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Free credits", ((TextView) dialog.findViewById(R.id.dialogRegTitle)).getText().toString());
        assertEquals("Bonus", ((TextView) dialog.findViewById(R.id.dialogRegButton)).getText().toString());

        // The SMS is recorded only after further looper work, so the test polls for it; meanwhile
        // the dialog's progress bar shows while the result is awaited.
        dialog.findViewById(R.id.dialogRegButton).performClick();
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        }, 10);
        assertEquals("72020", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("REG topfanz " + fan.getId(), sms.getLastSentTextMessageParams().getText());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());

        // A C2DM receive broadcast in the app's category with status SUCCESS ends the
        // registration: the toast with 500 credits shows, the unlock button hides and the dialog
        // closes.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.alviria.topfanz").putExtra("billing_reg_status", "SUCCESS");
        context.sendBroadcast(push);
        waitForToast(context.getString(R.string.dialog_billing_unlock_done, 500), 20);
        assertEquals(View.GONE, shop.findViewById(R.id.unlockButton).getVisibility());
        assertTrue(!dialog.isShowing());

        // The next visit to the shop does not offer the unlock again.
        openShop();
        assertEquals(View.GONE, shop.findViewById(R.id.unlockButton).getVisibility());
    }

    @Test
    public void aTurnDuringTheRegistrationShowsTheDialogAgainAndTheRunStillEnds() throws Exception {
        shop.findViewById(R.id.unlockButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRegButton).performClick();
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null, 10);

        // Recreating the activity, as a configuration change does, must bring the dialog back with
        // its progress bar, since the registration is still running.
        shopScreen.recreate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Free credits", ((TextView) dialog.findViewById(R.id.dialogRegTitle)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());

        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.alviria.topfanz").putExtra("billing_reg_status", "SUCCESS"));
        // reg_running in the billing store turns false once the pushed status is handled, even
        // though the activity that started the run was recreated.
        waitFor(() -> !BillingPrefStore.getInstance(context).getBoolean("reg_running"), 20);
    }
}
