/*
 * Takes a push payload and, when it contains a billing_reg_status entry, stores that value as
 * reg_status for DirectCarrierBillingRegStatus to pick up while it polls. It returns true only
 * when that entry was present.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class RegistrationNotificationHandler {

	public static boolean handle(Map payload, Context context) {

		boolean result = false;
		
		if (payload.containsKey(BillingConstants.PAYLOAD_KEY_BILLING_REG_STATUS)) {

			// The value is cast to String, so a payload must carry the status as text.
			final String status = (String) payload.get(BillingConstants.PAYLOAD_KEY_BILLING_REG_STATUS);

			storeBillingStatus(context, status);
			
			result = true;

			Log.i("com.alviria.topfans", String.format(
							"Billing registration notification handled. Stored status: %s",
							status));			
		}
		return result;
	}

	private static void storeBillingStatus(Context context, String status) {
		BillingPrefStore.getInstance(context).putString(
				BillingConstants.PREF_KEY_DCB_REGISTRATION_STATUS, status);
	}
}
