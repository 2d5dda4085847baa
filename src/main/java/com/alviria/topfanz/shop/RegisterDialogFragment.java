package com.alviria.topfanz.shop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.billing.BillingConstants;
import com.alviria.topfanz.billing.BillingPrefStore;
import com.alviria.topfanz.billing.DirectCarrierBilling;
import com.alviria.topfanz.billing.DirectCarrierBillingRegCallback;
import com.alviria.topfanz.engage.billing.BillingShopItem;

/**
 * Full-screen dialog offering a bonus item. Its button starts direct carrier billing registration
 * and reports the result through Callback.
 */
public class RegisterDialogFragment extends DialogFragment {

    private BillingShopItem shopBonusItem;
    private Callback callback;

    private ProgressBar progressBar;
    private TextView progressBarText;
    private TextView regButton;

    /**
     * The framework uses this constructor when it recreates the fragment. onCreate then reads the
     * item back from the arguments and the callback from the target fragment, the ShopListFragment
     * that showed the dialog, before onCreateDialog and the registration callback read them.
     */
    public RegisterDialogFragment() {
        this.shopBonusItem = null;
        this.callback = null;
    }

    public RegisterDialogFragment(BillingShopItem shopBonusItem, Callback callback) {
        this.shopBonusItem = shopBonusItem;
        this.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("shop_bonus_item", shopBonusItem);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shopBonusItem == null) {
            shopBonusItem = (BillingShopItem) getArguments().getSerializable("shop_bonus_item");
            callback = ((ShopListFragment) getTargetFragment()).callback;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogViewLayout = inflater.inflate(R.layout.fragment_dialog_billing_register, null);

        TextView dialogTitle = (TextView) dialogViewLayout.findViewById(R.id.dialogRegTitle);
        dialogTitle.setText(shopBonusItem.getAdLabel());

        TextView dialogInfoText = (TextView) dialogViewLayout.findViewById(R.id.dialogRegInfo);
        dialogInfoText.setText(shopBonusItem.getDescription());

        progressBar = (ProgressBar) dialogViewLayout.findViewById(R.id.progressBar);
        progressBarText = (TextView) dialogViewLayout.findViewById(R.id.progressBarText);

        regButton = (TextView) dialogViewLayout.findViewById(R.id.dialogRegButton);
        regButton.setText(shopBonusItem.getLabel());
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistration();
            }
        });

        // Must be called before setContentView; Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogViewLayout);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes so that only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // when user turns the display or the activity gets a bit time to return
        // to the user we need set the progressBar visible again until all is done
        if (BillingPrefStore.getInstance(getActivity()).getBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_RUNNING)) {
            progressOn(true);
        }
    }

    private void startRegistration() {
        // Blocks a second registration while one is running. The flag is set before the flow
        // starts, so a quick double tap does not start two flows.
        if (!BillingPrefStore.getInstance(getActivity()).getBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_RUNNING)) {

            BillingPrefStore.getInstance(getActivity()).putBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_RUNNING, true);

            // Kept for the flow's callbacks: a rotation can detach this fragment before they run.
            final Activity activity = getActivity();
            DirectCarrierBilling.forceNewRegistrationFlow(getActivity(),
                    new DirectCarrierBillingRegCallback() {

                        @Override
                        public void onPreExecute() {
                            // The flow may call back off the main thread, so view changes are
                            // posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressOn(true);
                                }
                            });
                        }

                        @Override
                        public void onPostExecute(final boolean success) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressOn(false);
                                    // A fragment the rotation detached neither reports nor
                                    // dismisses; the flag is cleared either way.
                                    if (isAdded()) {
                                        callback.onCompleted(success);
                                        dismiss();
                                    }

                                    // Until this runs the flag stays true. Any reopened dialog
                                    // then shows progress and ignores taps.
                                    BillingPrefStore.getInstance(activity).putBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_RUNNING, false);

                                }
                            });
                        }
                    });
        }
    }

    public void progressOn(boolean on) {
        progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
        progressBarText.setVisibility(on ? View.VISIBLE : View.GONE);
        // The button is disabled exactly while progress is shown.
        regButton.setEnabled(!on);
    }

    /**
     * Called once on the UI thread with the registration outcome, just before the dialog is
     * dismissed; not called when a rotation detached the dialog that started the registration.
     */
    public static interface Callback {

        public void onCompleted(boolean success);

    }

}
