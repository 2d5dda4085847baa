/*
 * Checks a Google in-app purchase against the TopFans server off the calling thread and reports
 * the outcome through OnVerifyPurchaseListener. verifyPurchaseAsync runs doVerifyPurchase on a new
 * thread and posts the result back through a Handler bound to the calling thread. A server answer
 * of false still arrives as onVerifyPurchaseFinished. Any exception becomes onVerifyPurchaseFailed
 * with a generic message resource.
 */
package com.alviria.topfanz.google.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.GoogleInAppVerifyPurchase;
import com.alviria.topfanz.google.billing.util.Purchase;

public class VerifyPurchaseHelper {

    public interface OnVerifyPurchaseListener {
        void onVerifyPurchaseFinished(Purchase purchase, boolean success);
        void onVerifyPurchaseFailed(int errorMessageId);
    }

    private final Context context;

    public VerifyPurchaseHelper(Context context) {
        this.context = context;
    }

    public void verifyPurchaseAsync(final Purchase purchase, final OnVerifyPurchaseListener listener) {
        // The Handler is created before the thread starts, so it binds to the caller's Looper.
        // Calling this method from a thread without a Looper throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean valid = doVerifyPurchase(purchase);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVerifyPurchaseFinished(purchase, valid);
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVerifyPurchaseFailed(R.string.exception_dialog_msg);
                        }
                    });
                }
            }
        }).start();

    }

    private boolean doVerifyPurchase(final Purchase purchase) throws Exception {
        try {
            TopFansService service = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context, C.ALVIRIA_KINDRED_ENDPOINT);
            GoogleInAppVerifyPurchase verifyPurchase = GoogleInAppVerifyPurchase.create(purchase);
            return service.verifyGoogleInAppPurchase(verifyPurchase);
        } catch (Exception e) {
            // The exception is logged with its stack trace and rethrown, so verifyPurchaseAsync
            // turns it into a failure callback.
            Log.e("com.alviria.topfans", "Exception when trying to verify the purchase", e);
            throw e;
        }
    }
}
