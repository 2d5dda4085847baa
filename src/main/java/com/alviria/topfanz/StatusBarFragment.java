/*
 * Shows a status bar with the user's credit total, the current gameweek and the profile photo,
 * each read from a local store. It refreshes the credit total from the server on every resume. The
 * shop button chooses a screen from the carrier-billing support flag in BillingPrefStore, which
 * DirectCarrierBillingSupportCheckFlow writes. Until that flag exists the button only shows a
 * toast; when the flag is true it opens ShopActivity, and otherwise it opens GoogleShopActivity.
 * The server balance is first written to CreditsStore and the text is then re-read from that
 * store.
 */
package com.alviria.topfanz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.billing.BillingConstants;
import com.alviria.topfanz.billing.BillingPrefStore;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.gameweek.Gameweek;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.gameweek.GameweekStore;
import com.alviria.topfanz.google.billing.GoogleShopActivity;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.shop.ShopActivity;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.UserPrefStore;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.NumberFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StatusBarFragment extends Fragment {
	TextView userCreditsTextView;
	ImageView userImage;
	TextView gameweekView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_status_bar, container,
				false);

		userCreditsTextView = (TextView) view.findViewById(R.id.user_credits);
		// Each setter runs right after its view is looked up because it writes into that field.
		// Calling a setter earlier would hit a null view.
		setTotalCredits();
		gameweekView = (TextView) view.findViewById(R.id.gameweek);
		setGameweek();
		userImage = (ImageView) view.findViewById(R.id.user_image);
		setUserImage();

		View topupView = view.findViewById(R.id.shop_button);
		topupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// exists is checked before getBoolean because getBoolean returns false for a
				// missing key. Without this check, the user would be sent to GoogleShopActivity
				// before the support check had stored any answer.
				boolean supportDone = BillingPrefStore.getInstance(getActivity()).exists(
						BillingConstants.PREF_KEY_DCB_SUPPORTED);
				
				if(!supportDone) {
					
					Log.d("com.alviria.topfans", "Direct Carrier Billing is support flow are not done yet.");
					Toasts.toast(getActivity(), getString(R.string.direct_carrier_billing_is_support_not_done));
					
				} else {
					boolean directCarrierBillingSupported = BillingPrefStore.getInstance(getActivity())
							.getBoolean(BillingConstants.PREF_KEY_DCB_SUPPORTED);
					
					if (directCarrierBillingSupported) {
						Intent i = new Intent(v.getContext(),
								ShopActivity.class);
						v.getContext().startActivity(i);
					} else {
						Log.d("com.alviria.topfans", "Direct Carrier Billing not supported. Forward to Google shop");
						v.getContext().startActivity(
								new Intent(v.getContext(), GoogleShopActivity.class));
					}
				}
			}
		});
		
		View tosButton = view.findViewById(R.id.tos_button);
		tosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				view.getContext().startActivity(
						new Intent(view.getContext(), TermsOfServiceActivity.class));					
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Callback<KeyValue> callback = new Callback<KeyValue>() {

			@Override
			public void failure(RetrofitError error) {
				Log.e("getBalance", "Error " + error);
			}

			@Override
			public void success(KeyValue balance, Response response) {
				Log.i("getBalance", balance.getId() + " = "
						+ balance.getValue());

				// The store is updated even when the fragment is no longer attached, so the next
				// setTotalCredits call shows the new value.
				CreditsStore.getInstance(getActivity()).setTotalCredits(balance.getValue());
				
				// The callback can arrive after the fragment has been removed. setTotalCredits
				// calls getString, which fails on a fragment that is not attached.
				if(isAdded()) {
					setTotalCredits();
				}
			}
		};

		TopFansServiceProvider.getBalance(getActivity(),
				C.ALVIRIA_KINDRED_ENDPOINT, callback);
	}

	public void setTotalCredits() {
		int totalCredits = CreditsStore.getInstance(getActivity())
				.getTotalCredits();
		// For example, 12345 credits in an English locale are formatted as 12,345 and appended to
		// the label string.
		String userCreditsStr = getString(R.string.total_credits)
				+ NumberFormat.getInstance().format(totalCredits);
		userCreditsTextView.setText(userCreditsStr);
	}

	private void setGameweek() {
		Gameweek gameweek = GameweekStore.getInstance(getActivity()).getCurrent();
		// With no stored gameweek, the view keeps its layout text.
		if (gameweek != null) {
			String gameweekStr = getString(R.string.current_gameweek, gameweek.getGw());
			gameweekView.setText(gameweekStr);
		}
	}

	public void setUserImage() {
		// A missing photo_url gives null, and the placeholder drawable is passed as the fallback
		// image.
		String userImageUrl = UserPrefStore.getInstance(getActivity()).getString("photo_url", null);
		UrlImageViewHelper.setUrlDrawable(userImage, userImageUrl,
				R.drawable.profile_placeholder_photo);
	}

}
