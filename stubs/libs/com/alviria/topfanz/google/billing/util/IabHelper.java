// Stand-in for the Google Play in-app billing helper IabHelper (the helper and Play billing are not
// available here): a billing stand-in that answers unpaid. Setup succeeds; the inventory holds the
// details (title and price) of each SKU asked for that the store's catalogue below lists, and no
// purchase; a purchase flow ends with a failure and no purchase.
// Listeners are called on the main thread, never after dispose.
package com.alviria.topfanz.google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** The store's catalogue: the title and price of each product the backend's Google setup lists. */
    private static final Map<String, String[]> CATALOGUE = new HashMap<String, String[]>();
    static {
        CATALOGUE.put("credits_1000", new String[]{"1,000 credits", "$0.99"});
        CATALOGUE.put("credits_5000", new String[]{"5,000 credits", "$3.99"});
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        post(result, new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                // As the store does, a SKU it does not list is left out.
                String[] listed = CATALOGUE.get(sku);
                if (listed != null) {
                    inventory.addSkuDetails(new SkuDetails(sku, listed[0], listed[1], null));
                }
            }
        }
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        post(result, new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid: no payment for " + sku + " here.");
        post(result, new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not owned: " + purchase.getSku());
        post(result, new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** No purchase flow starts an activity here, so no result is ever the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final IabResult result, final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                if (debugLogging) {
                    Log.d("IabHelper", result.toString());
                }
                call.run();
            }
        });
    }
}
