/*
 * Binds an array of BillingShopItem entries to shop list rows and runs the purchase flow for a
 * tapped row. getView inflates a fresh row on each call, stores a ShopItemHolder in the row's tag
 * with the row's views plus the item's id and price, and fills in the image, credits, ad label and
 * price label. A row click reads that holder back from the tag and asks for confirmation. On OK it
 * hands the adapter and holder to PurchaseItemTask. start and finish mark the row's price label as
 * activated and switch the owning fragment's progress state, and finishAndCloseShop ends the
 * hosting activity.
 */
package com.alviria.topfanz.shop;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.billing.BillingShopItem;
import com.alviria.topfanz.utils.U;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ShopItemAdapter extends ArrayAdapter<BillingShopItem> {
    final ShopListFragment fragment;
    final int layoutResourceId;
    /**
     * Same array that is passed to the superclass; getView indexes it directly by position.
     */
    final BillingShopItem data[];

    public ShopItemAdapter(ShopListFragment fragment, int layoutResourceId, BillingShopItem[] data) {
        super(fragment.getActivity(), layoutResourceId, data);
        this.fragment = fragment;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new listener is made on each getView call. It does not capture this position's item
        // but reads the holder from the clicked view's tag, so it depends on the tag being a
        // ShopItemHolder, as set on every row below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopItemHolder holder = (ShopItemHolder) view.getTag();

                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.shop_billing_purchase_are_you_sure_title)
                        .setMessage(getContext().getString(R.string.shop_billing_purchase_are_you_sure, holder.shopItemCredits.getText(), holder.price))
                        .setNegativeButton(R.string.shop_billing_purchase_are_you_sure_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(R.string.shop_billing_purchase_are_you_sure_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; the cancel button just closes
                                // the dialog and nothing is bought.
                                doPurchase(holder);
                            }
                        })
                        .create();

                dialog.show();

            }
        };

        // Inflate the row layout
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // A new row is inflated every time, so state such as the ad label's GONE visibility never
        // carries over from one item to another.
        View row = inflater.inflate(layoutResourceId, parent, false);

        // Create the holder and add into the view's tag
        ShopItemHolder holder = new ShopItemHolder();
        holder.shopItemImage = (ImageView) row.findViewById(R.id.shopItemImage);
        holder.shopItemCredits = (TextView) row.findViewById(R.id.shopItemCredits);
        holder.shopItemAdLabel = (TextView) row.findViewById(R.id.shopItemAdLabel);
        holder.shopItemPriceLabel = (TextView) row.findViewById(R.id.shopItemPriceLabel);
        row.setTag(holder);

        // Set all the data
        BillingShopItem shopItem = data[position];

        holder.id = shopItem.getId();
        holder.price = shopItem.getPrice();

        // The image URL is passed through U.addImageQueries together with the image view's layout
        // width and height, and the result is loaded into the view.
        UrlImageViewHelper.setUrlDrawable(
                holder.shopItemImage,
                U.addImageQueries(shopItem.getImageURL(),
                        holder.shopItemImage.getLayoutParams().width,
                        holder.shopItemImage.getLayoutParams().height));

        holder.shopItemCredits.setText(fragment.getString(R.string.shop_billing_credits_amount, U.formatNumber(shopItem.getCredits())));

        // Rows without an ad label hide the view entirely instead of showing empty text.
        if (shopItem.getAdLabel() != null) {
            holder.shopItemAdLabel.setText(shopItem.getAdLabel());
        } else {
            holder.shopItemAdLabel.setVisibility(View.GONE);
        }

        holder.shopItemPriceLabel.setText(shopItem.getLabel());

        row.setOnClickListener(listener);

        return row;
    }

    private void doPurchase(ShopItemHolder holder) {
        new PurchaseItemTask(this, holder).execute();
    }


    /**
     * setActivated exists only from API level 11 (Honeycomb), so on older devices the label's
     * state is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void activatePriceLabel(boolean togglePriceLabelActivation, TextView shopItemPriceLabel) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            shopItemPriceLabel.setActivated(togglePriceLabelActivation);
        }
    }

    /**
     * start and finish form a pair: start activates the label and shows progress with the list
     * disabled, and finish reverses both.
     */
    public void start(ShopItemHolder holder) {
        activatePriceLabel(true, holder.shopItemPriceLabel);
        fragment.progressOn(true);
    }

    public void finish(ShopItemHolder holder) {
        activatePriceLabel(false, holder.shopItemPriceLabel);
        fragment.progressOn(false);
    }

    public void finishAndCloseShop() {
        fragment.getActivity().finish();
    }

    /**
     * Per-row cache of the row's views and the item's id and price; price is the value the
     * confirmation dialog shows.
     */
    static class ShopItemHolder {
        ImageView shopItemImage;
        TextView shopItemCredits;
        TextView shopItemAdLabel;
        TextView shopItemPriceLabel;

        String id;
        String price;
    }
}
