/*
 * Static entry points that queue the carrier-billing support check and the registration flows on
 * the shared executor in MainActivity.Constants. The blocking network and SMS work therefore runs
 * off the calling thread.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.MainActivity;

public class DirectCarrierBilling implements BillingConstants {
		
	public static void startSupportCheckTask(Context context) {

		// The support check is skipped once registration is recorded as done, because a done
		// registration already implies support.
		if (!isRegistrationDone(context)) {
			Log.d("com.alviria.topfans",
					"Start task for Direct Carrier Billing support check");
			MainActivity.Constants.executorService.submit(new DirectCarrierBillingSupportCheckFlow(context));
		}
	}
	
	/**
	 * Run DCB registration flow if not previously have been successful
	 * 
	 * @param context
	 * @param callback
	 */
	public static void startRegistrationFlow(Context context,
			DirectCarrierBillingRegCallback callback) {

		Log.d("com.alviria.topfans",
				"Start task for Direct Carrier Billing registration flow");

		MainActivity.Constants.executorService
				.submit(new DirectCarrierBillingRegFlow(context, callback));
	}
	
	public static void forceNewRegistrationFlow(Context context,
			DirectCarrierBillingRegCallback callback) {

		Log.d("com.alviria.topfans",
				"Start task for Direct Carrier Billing force new registration flow");

		// Clearing check_done makes hasAlreadyRun in DirectCarrierBillingRegFlow return false. The
		// submitted flow then repeats the whole check and registration instead of only reporting
		// the stored result.
		BillingPrefStore.getInstance(context).putBoolean(BillingConstants.PREF_KEY_DCB_CHECK_DONE, false);
		
		MainActivity.Constants.executorService
				.submit(new DirectCarrierBillingRegFlow(context, callback));
	}	
	
	/**
	 * Reads reg_done, which is false when it has never been written.
	 */
	public static boolean isRegistrationDone(Context context) {
		return BillingPrefStore.getInstance(context)
				.getBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_DONE);
	}	
}
