/*
 * Shows the shop's purchasable items and the registration-bonus unlock button inside a
 * ShopActivity. On start, if no items are loaded yet, CreateShopListTask fetches the items in the
 * background, moves the REG_BONUS item aside into shopBonusItem, sorts the rest and installs a
 * ShopItemAdapter. While it loads, progressOn disables every view in the list and shows the
 * activity's progress bar; the adapter calls the same method during purchases. The unlock button
 * opens a RegisterDialogFragment, and on success its callback hides the button and shows a toast
 * with the bonus credits.
 */
package com.alviria.topfanz.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.billing.DirectCarrierBilling;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.BillingShopItem;
import com.alviria.topfanz.engage.billing.Type;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopListFragment extends ListFragment {

    /**
     * Set in onCreate; the cast requires the host activity to be a ShopActivity.
     */
    private ShopActivity activity;

    private ProgressBar bar;

    private List<BillingShopItem> mShopItemList;

    private View unlockButton;

    private DialogFragment dialogFragment;

    private TextView progressText;

    /**
     * On success it refreshes the list and hides the unlock button on the UI thread. The toast's
     * credit count comes from getShopBonusItemCredits, so it reads 0 if no bonus item was loaded.
     */
    RegisterDialogFragment.Callback callback = new RegisterDialogFragment.Callback() {
        @Override
        public void onCompleted(boolean success) {
            if (success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ShopItemAdapter) getListAdapter()).notifyDataSetChanged();
                        unlockButton.setVisibility(View.GONE);
                        Toasts.toast(activity, getString(R.string.dialog_billing_unlock_done, getShopBonusItemCredits()), Toast.LENGTH_LONG);
                    }
                });
            } else {
                U.showSimpleInfoMessageDialog(activity, R.string.dialog_billing_unlock_failed);
            }
        }
    };

    /**
     * Filled in by filter during loading. It stays null when the response has no REG_BONUS item,
     * and that keeps the unlock button hidden.
     */
    private BillingShopItem shopBonusItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ShopActivity) getActivity();

        activity.sendTrackerData("Shop List Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_shop_list, container, false);

        unlockButton = layoutView.findViewById(R.id.unlockButton);

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegistration();
            }
        });

        return layoutView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null list (after a failed load) or an empty one triggers a new fetch on every start,
        // while a loaded list is kept.
        if (mShopItemList == null || mShopItemList.size() == 0) {
            // The bar is looked up before the task runs because onPreExecute calls progressOn,
            // which uses it.
            bar = (ProgressBar) activity.findViewById(R.id.progressBar);
            new CreateShopListTask().execute();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void progressOn(boolean status) {
        // Controls are enabled exactly when progress is off: progressOn(true) disables all
        // descendants of the list view and shows the bar.
        enableControls(!status, getListView());
        bar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Recurses depth-first, so rows and their nested children all get the same enabled state, not
     * just the list's direct children.
     */
    private void enableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                enableControls(enable, (ViewGroup) child);
            }
        }
    }

    private List<BillingShopItem> filter(List<BillingShopItem> items) {
        List<BillingShopItem> shopItems = new ArrayList<BillingShopItem>();
        for (BillingShopItem shopItem : items) {
            // If several REG_BONUS items arrive, the last one wins, and none of them goes into the
            // returned list.
            if (Type.REG_BONUS == shopItem.getType()) {
                shopBonusItem = shopItem;
            } else {
                shopItems.add(shopItem);
            }
        }
        return shopItems;
    }

    private class CreateShopListTask extends AsyncTask<Void, Void, List<BillingShopItem>> {

        @Override
        protected void onPreExecute() {
            progressOn(true);
        }

        @Override
        protected List<BillingShopItem> doInBackground(Void... voids) {
            String simOperatorCode = TelephonyManagerUtil.getSimOperator(getActivity());

            List<BillingShopItem> shopItems = null;
            try {
                TopFansService topFansService = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(
                        getActivity(), C.ALVIRIA_KINDRED_ENDPOINT);

                // The SIM operator code read above is the argument of this request.
                List<BillingShopItem> billingShopItems = topFansService.listPurchaseItems(simOperatorCode);

                shopItems = filter(billingShopItems);
                // Sorting uses BillingShopItem's natural ordering and happens after the bonus item
                // has been removed.
                Collections.sort(shopItems);

            } catch (Exception e) {
                // Any failure, including one in filter or sort, is logged and shows a dialog on
                // the UI thread whose OK button closes the activity; the task then returns null.
                Log.e("com.alviria.topfans", "Exception when trying to connect to Shop API", e);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setMessage("Problem connecting to Shop API")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                });
                shopItems = null;
            }
            return shopItems;
        }

        @Override
        protected void onPostExecute(List<BillingShopItem> shopItems) {
            // Fill the ListView
            mShopItemList = shopItems;

            if (mShopItemList != null) {
                // Copies the list into an array because ShopItemAdapter takes an array. With a
                // null result no adapter is set and the list stays empty.
                BillingShopItem data[] = mShopItemList.toArray(new BillingShopItem[mShopItemList.size()]);
                ShopItemAdapter adapter = new ShopItemAdapter(
                        ShopListFragment.this, R.layout.fragment_shop_item, data);
                setListAdapter(adapter);
            }
            // The unlock button shows only once a bonus item is there for the registration dialog,
            // and only until the registration is done.
            unlockButton.setVisibility(shopBonusItem != null && !DirectCarrierBilling.isRegistrationDone(activity) ? View.VISIBLE : View.GONE);
            progressOn(false);
        }

        @Override
        protected void onCancelled(List<BillingShopItem> billingShopItems) {
            // Cancelling still clears the progress state, so the list is not left disabled.
            progressOn(false);
        }
    }

    private void doRegistration() {
        // The dialog fragment is built once and reused, so the bonus item it receives is the one
        // present at the first tap.
        if (dialogFragment == null) {
            dialogFragment = new RegisterDialogFragment(getShopBonusItem(), callback);
            dialogFragment.setTargetFragment(this, 0);
        }

        dialogFragment.show(getFragmentManager(), "register_dialog");
    }

    public BillingShopItem getShopBonusItem() {
        return shopBonusItem;
    }

    public int getShopBonusItemCredits() {
        // Returns 0 when no bonus item was loaded.
        return shopBonusItem != null ? shopBonusItem.getCredits() : 0;
    }
}
