/*
 * A background task that asks the server whether carrier billing works for the current SIM
 * operator and records the answer as flags in BillingPrefStore, without sending any SMS.
 * READY_FOR_PURCHASE sets both supported and reg_done. REGISTRATION_NEEDED sets only supported and
 * leaves registration to DirectCarrierBillingRegFlow. Any other state, or a null response, stores
 * supported as false. StatusBarFragment reads the supported flag to choose a shop.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.engage.billing.BillingSupportedResponse;

public class DirectCarrierBillingSupportCheckFlow implements Runnable,
		BillingConstants {

	private final Context context;

	public DirectCarrierBillingSupportCheckFlow(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		BillingSupportedResponse billingSupported = isDirectCarrierBillingSupported();

		// A null response is mapped to NOT_SUPPORTED, so the switch below never receives null.
		BillingSupportedResponse.State state = getState(billingSupported);
		
		switch (state) {
		case READY_FOR_PURCHASE:
			doIsReadyForPurchase();
			break;
		case REGISTRATION_NEEDED:
			doRegistrationIsNeeded();
			break;
		default:
			doNotSupported();
			break;
		}
	}

	private BillingSupportedResponse isDirectCarrierBillingSupported() {

		// The operator code is saved so that later readiness checks in
		// DirectCarrierBillingRegStatus use the same operator.
		final String simOperatorCode = TelephonyManagerUtil
				.getSimOperator(context);

		BillingSupportedResponse result;

		if (simOperatorCode == null) {
			Log.i("com.alviria.topfans",
					"DirectCarrierBillingSetupFlow Sim-card is not ready for read-access to find operator code");
			result = BillingSupportedResponse.createSimpleState(BillingSupportedResponse.State.NOT_SUPPORTED);
		} else {

			BillingPrefStore
					.getInstance(context)
					.putString(BillingConstants.PREF_KEY_DCB_SIM_OPERATOR_CODE,
							simOperatorCode);

			DirectCarrierBillingSupport support = DirectCarrierBillingSupport
					.create(simOperatorCode, context);
			result = support.call();
		}
		return result;
	}

	private BillingSupportedResponse.State getState(BillingSupportedResponse supportedResponse) {
		return supportedResponse == null ? BillingSupportedResponse.State.NOT_SUPPORTED : supportedResponse.getState();
	}
	
	private void doIsReadyForPurchase() {
		// reg_done is set as well, so DirectCarrierBilling.startSupportCheckTask skips this check
		// on later starts.
		BillingPrefStore.getInstance(context).putBoolean(
				BillingConstants.PREF_KEY_DCB_REGISTRATION_DONE, true);

		BillingPrefStore.getInstance(context).putBoolean(
				BillingConstants.PREF_KEY_DCB_SUPPORTED, true);

		Log.i("com.alviria.topfans",
				"Direct Carrier Billing is already ready for purchase");
	}

	private void doRegistrationIsNeeded() {
		// reg_done is left unchanged; the registration itself is done by
		// DirectCarrierBillingRegFlow.
		BillingPrefStore.getInstance(context).putBoolean(
				BillingConstants.PREF_KEY_DCB_SUPPORTED, true);
		Log.i("com.alviria.topfans",
				"Direct Carrier Billing is supported");
	}

	private void doNotSupported() {
		// Writing false, instead of leaving the key absent, makes exists return true. The shop
		// button then moves from showing the toast to opening GoogleShopActivity.
		BillingPrefStore.getInstance(context).putBoolean(
				BillingConstants.PREF_KEY_DCB_SUPPORTED, false);
		Log.i("com.alviria.topfans",
				"Direct Carrier Billing is NOT supported. Use in-app purchase instead?");
	}
}
