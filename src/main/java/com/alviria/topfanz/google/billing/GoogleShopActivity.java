/*
 * Runs the in-app purchase screen. It fetches the billing setup (license key and products) from
 * the backend in the background, starts the Play billing helper with that key, queries inventory
 * for the backend SKUs, and lists the items merged with backend image and credit data. A new
 * purchase, or any purchase still owned at start, goes through backend verification, then
 * consumption, then a background save of the order to the backend. The helper field, both maps and
 * the wait screen are shared by these callbacks, and each billing callback returns early once
 * onDestroy has cleared the helper.
 */
package com.alviria.topfanz.google.billing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.GoogleInAppBillingSetup;
import com.alviria.topfanz.engage.billing.GoogleInAppPurchaseOrderInfo;
import com.alviria.topfanz.google.billing.util.IabHelper;
import com.alviria.topfanz.google.billing.util.IabResult;
import com.alviria.topfanz.google.billing.util.Inventory;
import com.alviria.topfanz.google.billing.util.Purchase;
import com.alviria.topfanz.google.billing.util.SkuDetails;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleShopActivity extends ActionBarActivity
        implements GoogleShopListFragment.OnItemSelectedListener {

    private View listView;
    private View screenWaitView;

    /**
     * Backend products keyed by SKU id. They supply the image URL and credits when inventory SKUs
     * become shop items, and the map is replaced once the setup arrives.
     */
    private Map<String, GoogleInAppBillingSetup.Product> backendProductMap = new HashMap<String, GoogleInAppBillingSetup.Product>();
    /**
     * Shop items keyed by SKU, rebuilt after each successful inventory query; updateUi lists its
     * values.
     */
    private Map<String, ShopItem> shopItemMap = new HashMap<String, ShopItem>();

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        TopFansApplication application = (TopFansApplication) getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
        tracker.setScreenName("GoogleShopActivity");
        // The tracker must be configured above before this call, because sendTrackerData sends
        // through the tracker field.
        sendTrackerData("Google Shop Activity");

        // requestWindowFeature must be called before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_google_shop);
        listView = findViewById(R.id.google_shop_list_fragment);
        screenWaitView = findViewById(R.id.screen_wait);
        // The views are looked up before the task starts because its onPreExecute toggles them
        // through setWaitScreen.
        new SetupTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items but returns true, so the menu is enabled; the home item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection. The null field set afterwards is what the billing
        // listeners test to stop working after destroy.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("com.alviria.topfans", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no helper (setup not reached yet, or activity destroyed), the result is neither
        // given to the helper nor passed to super.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("com.alviria.topfans", "onActivityResult handled by IABUtil.");
        }
    }

    public void sendTrackerData(String trackAction) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Topfans")
                .setAction(trackAction)
                .setLabel("Google Shop View")
                .build());
    }

    /**
     * Fetches the billing setup off the main thread while the wait screen shows. A null result
     * leads to the default alert dialog; otherwise the product map is built and billing setup
     * starts.
     */
    private class SetupTask extends AsyncTask<Void, Void, GoogleInAppBillingSetup> {

        @Override
        protected void onPreExecute() {
            setWaitScreen(true);

        }

        @Override
        protected GoogleInAppBillingSetup doInBackground(Void... params) {
            GoogleInAppBillingSetup out;
            try {
                String host = C.ALVIRIA_KINDRED_ENDPOINT;
                TopFansService service = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(GoogleShopActivity.this, host);
                out = service.getGoogleInAppBillingSetup();
            } catch (Exception e) {
                Log.e("com.alviria.topfans", "Exception when trying to get the Google In-app setup", e);
                out = null;
            }

            return out;
        }

        @Override
        protected void onPostExecute(GoogleInAppBillingSetup setup) {

            if (setup == null) {
                U.showDefaultAlertDialog(GoogleShopActivity.this);
            } else {
                createBackendProductMap(setup.getProducts());
                startConnection(setup);
            }
        }


        private void createBackendProductMap(List<GoogleInAppBillingSetup.Product> products) {
            // A null product list keeps the previous map, which is empty at first.
            if (products != null) {
                backendProductMap = new HashMap<String, GoogleInAppBillingSetup.Product>();
                for (GoogleInAppBillingSetup.Product product : products) {
                    backendProductMap.put(product.getSkuId(), product);
                }
            }
        }
    }


    // The helper object
    private IabHelper iabHelper;


    /**
     * Creates the billing helper with the backend license key. Setup is asynchronous, and only on
     * success is inventory queried, asking for SKU details of every backend product id.
     */
    private void startConnection(final GoogleInAppBillingSetup gi) {
        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new IabHelper(this, gi.getLicenseKey());

        // enable debug logging
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e("com.alviria.topfans", "Problem setting up In-app Billing: " + result);
                    U.showSimpleInfoMessageDialog(GoogleShopActivity.this, R.string.google_shop_setup_failed);
                } else {
                    Log.d("com.alviria.topfans", "Setup successful. Querying inventory.");
                    List<String> additionalSkuList = new ArrayList<String>();
                    for (GoogleInAppBillingSetup.Product product : gi.getProducts()) {
                        additionalSkuList.add(product.getSkuId());
                    }
                    iabHelper.queryInventoryAsync(true, additionalSkuList, gotInventoryListener);
                }
            }
        });
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Builds the shop items, then either shows them at once or, when owned purchases exist,
        // leaves the wait screen up until their verification and consumption callbacks refresh the
        // UI.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("com.alviria.topfans", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.w("com.alviria.topfans", "Failed to query inventory: " + result);

                inform(R.string.google_shop_inventory_query_failed);
                setWaitScreen(false);
                return;
            }

            Log.d("com.alviria.topfans", "Query inventory was successful.");

            // Built before any consumption starts, so updateUi in the later callbacks already has
            // the items.
            shopItemMap = buildShopItems(inventory);

            // Consume any purchases still owned; the UI is refreshed once consumption ends
            boolean shouldConsume = checkForPurchaseThatShouldBeConsume(inventory);

            if (!shouldConsume) {
                updateUi();
                setWaitScreen(false);
                Log.d("com.alviria.topfans", "Initial inventory query finished; enabling main UI.");
            }
        }

        // Example: a SKU with a matching backend product gets that product's image URL and
        // credits; a SKU unknown to the backend gets a null image and credits of -1.
        private Map<String, ShopItem> buildShopItems(Inventory inventory) {
            Map<String, ShopItem> out = new HashMap<String, ShopItem>();
            for (SkuDetails sd : inventory.getAllSkuDetails()) {
                Log.d("com.alviria.topfans", String.format("Item available for purchase: '%s'", sd));
                GoogleInAppBillingSetup.Product product = backendProductMap.get(sd.getSku());
                String imageUrl = null;
                if (product != null) {
                    imageUrl = product.getImageUrl();
                }
                ShopItem si = ShopItem.create(sd, imageUrl, product != null ? product.getCredits() : -1);
                out.put(sd.getSku(), si);
            }

            return out;
        }


        // Starts an async verification for each owned purchase and returns true if there was at
        // least one, so the caller skips the immediate UI update. Each verification reports to
        // verifyPurchaseListener, which consumes valid purchases.
        private boolean checkForPurchaseThatShouldBeConsume(Inventory inventory) {
            boolean out = false;

            List<Purchase> purchases = inventory.getAllPurchases();
            for (Purchase p : purchases) {
                VerifyPurchaseHelper vpHelper = new VerifyPurchaseHelper(GoogleShopActivity.this);
                vpHelper.verifyPurchaseAsync(p, verifyPurchaseListener);
                out = true;
            }
            return out;
        }
    };

    /**
     * An empty map shows an info dialog instead of the list. Otherwise the items are sorted by
     * ShopItem's natural order before going to the fragment.
     */
    public void updateUi() {
        if (shopItemMap.isEmpty()) {
            inform(R.string.google_shop_shop_items_not_found);
        } else {
            GoogleShopListFragment listFragment =
                    (GoogleShopListFragment) getSupportFragmentManager().findFragmentById(R.id.google_shop_list_fragment);
            List<ShopItem> items = new ArrayList<ShopItem>(shopItemMap.values());
            Collections.sort(items);
            listFragment.updateShopItems(items);
        }
    }

    /**
     * Shows either the list or the wait view, never both.
     */
    void setWaitScreen(boolean set) {
        listView.setVisibility(set ? View.GONE : View.VISIBLE);
        screenWaitView.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    void inform(int messageId) {
        U.showSimpleInfoMessageDialog(this, messageId);
    }


    /**
     * The purchase result comes back through onActivityResult with this code, where it is handed
     * to the helper.
     */
    static final int RC_REQUEST = 100007; // arbitrary request code for the purchase flow


    /**
     * Interface implementation for the selected item
     */
    @Override
    public void doPurchase(String sku) {
        Log.d("com.alviria.topfans", String.format("Launch purchase flow for sku '%s'", sku));

        String payload = "";

        // Needs a set-up helper. That holds once items are listed, because the list is filled only
        // after setup and the inventory query. The outcome arrives in purchaseFinishedListener.
        iabHelper.launchPurchaseFlow(this, sku, RC_REQUEST, purchaseFinishedListener, payload);
    }

    /**
     * Consume the purchased item.
     */
    private void consumePurchaseItem(Purchase p) {
        Log.d("com.alviria.topfans", String.format("Starting consumption for item with sku '%s'", p.getSku()));
        // Consuming the purchase lets the same SKU be bought again; the result arrives in
        // consumeFinishedListener.
        iabHelper.consumeAsync(p, consumeFinishedListener);
    }


    /**
     * Listener to see if the item purchase was successful
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("com.alviria.topfans", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // Cancel is checked first because a cancelled result also counts as a failure. A
            // cancel only hides the wait screen, other failures also show a message, and success
            // goes to backend verification.
            if (result.isUserCanceled()) {
                Log.d("com.alviria.topfans", "User canceled the purchase");
                setWaitScreen(false);
            } else if (result.isFailure()) {
                inform(R.string.google_shop_do_purchase_failed);
                setWaitScreen(false);
            } else {
                // go to backend and verify token
                VerifyPurchaseHelper vpHelper = new VerifyPurchaseHelper(GoogleShopActivity.this);
                vpHelper.verifyPurchaseAsync(purchase, verifyPurchaseListener);
            }
        }
    };

    private VerifyPurchaseHelper.OnVerifyPurchaseListener verifyPurchaseListener =
            new VerifyPurchaseHelper.OnVerifyPurchaseListener() {

                public void onVerifyPurchaseFinished(Purchase purchase, boolean valid) {
                    // An invalid purchase is not consumed; the current items are shown again and
                    // the wait screen is hidden.
                    if (!valid) {
                        inform(R.string.google_shop_verify_purchase_not_valid);
                        updateUi();
                        setWaitScreen(false);
                    } else {
                        Log.d("com.alviria.topfans", "Purchase successful.");
                        consumePurchaseItem(purchase);
                    }
                }

                @Override
                public void onVerifyPurchaseFailed(int messageId) {
                    inform(messageId);
                    updateUi();
                    setWaitScreen(false);
                }
            };

    /**
     * Listener to see if the item pursed could be successfully consumed
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("com.alviria.topfans", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // On success the backend save starts in the background and the toast shows at once,
            // without waiting for that save. In both cases the list is refreshed and the wait
            // screen hidden.
            if (result.isSuccess()) {
                // successfully consumed, so save the purchase at the backend
                Log.d("com.alviria.topfans", "Consumption successful. Provisioning.");
                doSavePurchase(purchase);
                Toasts.toast(GoogleShopActivity.this, getString(R.string.google_shop_purchase_success));
            } else {
                Log.e("com.alviria.topfans", "Error while consuming: " + result);
                inform(R.string.google_shop_setup_failed);
            }
            updateUi();
            setWaitScreen(false);
            Log.d("com.alviria.topfans", "End consumption flow.");
        }
    };

    /**
     * Sends the order built from the purchase to the backend on a new thread. Nothing comes back
     * to the activity, so the UI neither waits for nor reflects this call.
     */
    private void doSavePurchase(final Purchase purchase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = C.ALVIRIA_KINDRED_ENDPOINT;
                TopFansService service = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(GoogleShopActivity.this, host);
                service.saveGoogleInAppPurchase(GoogleInAppPurchaseOrderInfo.create(purchase));
            }
        }).start();

    }
}
