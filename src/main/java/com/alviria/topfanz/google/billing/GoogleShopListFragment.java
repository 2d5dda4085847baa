/*
 * Shows a list of purchasable shop items and hands the SKU of a tapped item to the host activity
 * so it can start a purchase. The host must implement OnItemSelectedListener, which onAttach
 * stores. Callers push data through updateShopItems, which replaces the list adapter. The adapter
 * binds each ShopItem's SKU details and optional image into a new or recycled row. A row's click
 * reads the SKU from the holder tagged on that row and calls doPurchase.
 */
package com.alviria.topfanz.google.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.utils.U;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class GoogleShopListFragment extends ListFragment {

    /**
     * Callback the host activity must implement; doPurchase receives the SKU bound to the tapped
     * row.
     */
    interface OnItemSelectedListener{
        void doPurchase(String sku);
    }

    private OnItemSelectedListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_google_shop_list, container, false);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any activity that does not implement OnItemSelectedListener. The
        // failure is rethrown as a ClassCastException naming the activity, so the fragment cannot
        // attach without a purchase listener.
        try {
            listener = (OnItemSelectedListener)activity;
        } catch (Exception e) {
            throw new ClassCastException(String.format("Activity '%s' must implement OnItemSelectedListener", activity));
        }
    }

    /**
     * Each call builds a new adapter over the given list and replaces whatever was shown before.
     */
    public void updateShopItems(List<ShopItem> shopItems) {
		final ShopItemAdapter adapter = new ShopItemAdapter(
				getActivity(), R.layout.fragment_google_shop_item, shopItems);
		setListAdapter(adapter);
	}
	
	class ShopItemAdapter extends ArrayAdapter<ShopItem> {

		private final int layoutResourceId;
		private final List<ShopItem> shopItems;

		public ShopItemAdapter(Context context, int layoutResourceId, List<ShopItem> shopItems) {
			super(context, layoutResourceId, shopItems);
			this.layoutResourceId = layoutResourceId;
			this.shopItems = shopItems;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // The listener reads the holder from the clicked view's tag instead of capturing the
            // position, so it reports whatever SKU the row was last bound to.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopItemHolder holder = (ShopItemHolder) v.getTag();
                    listener.doPurchase(holder.sku);
                }
            };
            ShopItemHolder holder;
            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ShopItemHolder();
                holder.shopItemImage = (ImageView) row.findViewById(R.id.shop_item_image);
                holder.shopItemTitle = (TextView) row.findViewById(R.id.shop_item_title);
                holder.shopItemDesc = (TextView) row.findViewById(R.id.shop_item_desc);
                holder.shopItemPrice = (TextView) row.findViewById(R.id.shop_item_price);
                row.setTag(holder);
            } else {
                // Recycled row: rebind its holder to the item at this position
                holder = (ShopItemHolder) row.getTag();
            }
            ShopItem item = shopItems.get(position);
            // The SKU is rewritten on every bind, so a recycled row purchases the item it now
            // shows, not the one it showed before.
            holder.sku = item.getSkuDetails().getSku();
            holder.price = item.getSkuDetails().getPrice();
            holder.shopItemTitle.setText(item.getSkuDetails().getTitle());
            // Items without an image URL leave the ImageView as it was. Otherwise
            // U.addImageQueries gets the URL together with the view's layout width and height.
            if (item.getImageUrl() != null) {
                UrlImageViewHelper.setUrlDrawable(holder.shopItemImage, U.addImageQueries(item.getImageUrl(),
                        holder.shopItemImage.getLayoutParams().width,
                        holder.shopItemImage.getLayoutParams().height));
            }
            // The description view is set back to VISIBLE when a description exists, because a
            // recycled row may have been set to GONE for an earlier item.
            if (item.getSkuDetails().getDescription() != null) {
                holder.shopItemDesc.setText(item.getSkuDetails().getDescription());
                holder.shopItemDesc.setVisibility(View.VISIBLE);
            } else {
                holder.shopItemDesc.setVisibility(View.GONE);
            }
            // The SKU's price string is passed into the google_shop_billing_price format resource.
            holder.shopItemPrice.setText(getString(R.string.google_shop_billing_price, item.getSkuDetails().getPrice()));
            row.setOnClickListener(clickListener);
            return row;
        }

		/**
		 * Holds the cached child views plus the bound SKU. It is stored as the row's tag, so both
		 * row recycling and the click listener can reach it.
		 */
		class ShopItemHolder {
			ImageView shopItemImage;
			TextView shopItemTitle;
			TextView shopItemDesc;
			TextView shopItemPrice;
            String sku;
            String price;
		}
	}

}
