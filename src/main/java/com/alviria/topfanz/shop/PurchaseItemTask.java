/*
 * Buys one shop item by direct carrier billing as an AsyncTask. onPreExecute marks the item's
 * holder as started, and the background step sends the purchase through the profile-id service.
 * onPostExecute then picks one handler on the UI thread, based on the exception, a missing result
 * or the result's state. Every handler shows a long toast and sends a tracker event. Success and a
 * needed registration close the shop; the other outcomes only finish the holder.
 */
package com.alviria.topfanz.shop;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.billing.DirectCarrierBilling;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.BillingPurchaseResult;
import com.alviria.topfanz.utils.Toasts;

class PurchaseItemTask extends AsyncTask<Void, Void, BillingPurchaseResult> {

    private static final String BILLING_STATUS_NO_FUNDS = "NO_FUNDS";
    private final ShopItemAdapter.ShopItemHolder holder;
    private final ShopItemAdapter shopItemAdapter;
    private final ShopActivity activity;

    /**
     * Set in the background step and read back in onPostExecute; non-null means the request threw.
     */
    private Exception errorException;

    PurchaseItemTask(ShopItemAdapter shopItemAdapter, ShopItemAdapter.ShopItemHolder holder) {
        this.shopItemAdapter = shopItemAdapter;
        this.holder = holder;
        // The adapter's fragment must be hosted by a ShopActivity, or the cast fails when the task
        // is built.
        this.activity = (ShopActivity) shopItemAdapter.fragment.getActivity();
    }

    @Override
    protected void onPreExecute() {
        shopItemAdapter.start(holder);
    }

    @Override
    protected BillingPurchaseResult doInBackground(Void... params) {
        Log.i("com.alviria.topfans", String.format("Trying to purchase shop item with id: %s", holder.id));

        // Stays null when the call throws or returns nothing.
        BillingPurchaseResult result = null;
        try {
            TopFansService topFansService =
                RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(activity, C.ALVIRIA_KINDRED_ENDPOINT);

            result = topFansService.directCarrierPurchaseItem(holder.id);
        } catch (Exception e) {
            errorException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(BillingPurchaseResult result) {
        // The exception is checked first because the result is also null in that case; a null
        // result without an exception is treated as an empty response.
        if (errorException != null) {
            handleException();
        } else if (result == null) {
            handleNoContent();
        } else {
            Log.i("com.alviria.topfans", String.format("Purchased item id: %s result: %s", holder.id, result));

            // Any state other than these two goes to handleFailed.
            if (result.getState() == BillingPurchaseResult.State.PURCHASE_SUCCES) {
                handleSuccess(result);
            }
            else if(result.getState() == BillingPurchaseResult.State.REGISTRATION_NEEDED) {
                handleRegistrationNeeded();
            }
            else {
                handleFailed(result);
            }

        }
    }

    private void handleException() {
        Log.e("com.alviria.topfans", String.format("Exception when trying to purchase item with id: %s", holder.id), errorException);
        showText(activity.getString(R.string.shop_billing_service_problems, errorException.getMessage()));
        shopItemAdapter.finish(holder);
        activity.sendTrackerData("Purchase credits failed");
    }

    private void handleNoContent() {
        // errorException is null on this path, so no stack trace is logged.
        Log.e("com.alviria.topfans", String.format("No content back when trying to purchase item with id: %s", holder.id), errorException);
        showText(activity.getString(R.string.shop_billing_service_problems, "HTTP 204 No Content"));
        shopItemAdapter.finish(holder);
        activity.sendTrackerData("Purchase credits failed. No content");
    }

    private void handleSuccess(BillingPurchaseResult result) {
        Log.i("com.alviria.topfans", String.format("Purchased Success! Set the total credits to %s", result.getPurchaseDetails().getTotalCredits()));
        // Replaces the stored total with the server's figure rather than adding the bought amount.
        CreditsStore.getInstance(activity).setTotalCredits(result.getPurchaseDetails().getTotalCredits());
        showText(activity.getString(R.string.shop_billing_purchase_success));
        shopItemAdapter.finishAndCloseShop();
        activity.sendTrackerData("Purchase credits success");
    }

    private void handleRegistrationNeeded() {
        Log.i("com.alviria.topfans", String.format("Could not purchased item because registration is needed. Will start the Direct Carrier Billing Setup Flow."));
        // No callback is passed, so the registration outcome is not reported here.
        DirectCarrierBilling.forceNewRegistrationFlow(activity, null);
        showText(activity.getString(R.string.shop_billing_registration_needed));
        shopItemAdapter.finishAndCloseShop();
        activity.sendTrackerData("Purchase credits failed because registration is needed");
    }

    private void handleFailed(BillingPurchaseResult result) {
        Log.i("com.alviria.topfans", String.format("Purchased failed for item id: %s description: %s", holder.id, result.getPurchaseDetails().getBillingDescription()));
        String msg;
        // Only a description equal to NO_FUNDS, ignoring case, gets the no-funds message; any
        // other description gets the general error.
        if (result.getPurchaseDetails().getBillingDescription().equalsIgnoreCase(BILLING_STATUS_NO_FUNDS)) {
            msg = activity.getString(R.string.shop_billing_status_no_funds);
            activity.sendTrackerData("Purchase credits failed. No funds");
        } else {
            msg = activity.getString(R.string.shop_billing_status_general_error);
            activity.sendTrackerData("Purchase credits failed. Billing system not available");
        }
        showText(msg);
        // A failure only finishes the holder and leaves the shop open.
        shopItemAdapter.finish(holder);
    }

    private void showText(String msg) {
        Toasts.toast(activity, msg, Toast.LENGTH_LONG);
    }
}
