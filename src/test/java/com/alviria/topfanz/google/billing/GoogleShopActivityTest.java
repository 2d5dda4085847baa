/*
 * Robolectric test of GoogleShopActivity: a fan is registered with StandInBackend and its
 * credentials stored, then the activity is built and set up and the test waits for the product
 * list to fill. It checks two products, their credit counts, the first row's formatted title and
 * price and the hidden wait screen, and finally that clicking the second product shows the
 * purchase-failed alert.
 */
package com.alviria.topfanz.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class GoogleShopActivityTest {

    @Test
    public void setsUpListsTheProductsWithTheirCreditsAndAPurchaseEndsUnpaid() throws Exception {
        StandInBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        CredentialsPrefStore.getInstance(context).update(
                RestAdapterProvider.getKindredFrontDefaultTopFansService(context).register());

        GoogleShopActivity shop = Robolectric.buildActivity(GoogleShopActivity.class).setup().get();
        ListView list = (ListView) shop.findViewById(R.id.google_shop_list_fragment);
        // Polls up to 100 times at 100 ms, idling the main looper, until the list has both an
        // adapter and laid-out rows, because getChildAt below needs real child views.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter products = list.getAdapter();
        assertEquals(2, products.getCount());
        assertEquals(1000, ((ShopItem) products.getItem(0)).getCredits());
        assertEquals(5000, ((ShopItem) products.getItem(1)).getCredits());
        // The title formats 1000 credits with a grouping separator, giving 1,000.
        assertEquals("1,000 credits", ((TextView) list.getChildAt(0).findViewById(R.id.shop_item_title)).getText().toString());
        assertEquals("Buy for $0.99", ((TextView) list.getChildAt(0).findViewById(R.id.shop_item_price)).getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.screen_wait).getVisibility());

        list.getChildAt(1).performClick();
        // Idling runs the work the click posted, so the alert exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.google_shop_do_purchase_failed), shadowOf(unpaid).getMessage().toString());
        // The message and the showing state together show that the purchase ended unpaid.
        assertTrue(unpaid.isShowing());
    }
}
