/*
 * Wraps the server's carrier-billing support query for one SIM operator code as a RetryCallable,
 * and sets the inherited maxAttempts to 3. Callers run it through call() and receive the service's
 * BillingSupportedResponse.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.C;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.BillingSupportedResponse;
import com.alviria.topfanz.utils.RetryCallable;

/**
 * 
 * Checks if the simOperator is supported
 * 
 */
public class DirectCarrierBillingSupport extends
		RetryCallable<BillingSupportedResponse> {

	private final String simOperatorCode;
	private final Context context;

	private DirectCarrierBillingSupport(String simOperatorCode, Context context) {
		this.maxAttempts = 3;
		this.simOperatorCode = simOperatorCode;
		this.context = context;
	}

	public static DirectCarrierBillingSupport create(String simOperatorCode,
			Context context) {
		return new DirectCarrierBillingSupport(simOperatorCode, context);
	}

	@Override
	protected BillingSupportedResponse doSomeWork() {

		// A service is built on each call with the profile ID in the request headers, against
		// C.ALVIRIA_KINDRED_ENDPOINT.
		TopFansService topFansService = RestAdapterProvider
				.getTopFansServiceWithProfileIdInHeaders(context,
						C.ALVIRIA_KINDRED_ENDPOINT);

		// A blocking call whose response carries a state such as READY_FOR_PURCHASE or
		// REGISTRATION_NEEDED, which callers switch on.
		BillingSupportedResponse result = topFansService.isDirectCarrierBillingSupported(simOperatorCode);
		
		Log.d("com.alviria.topfans", 
				String.format("Is Direct Carrier Billing supported response: %s", result));
		
		return result;
	}

	@Override
	protected String getLogTag() {
		return "com.alviria.topfans";
	}
}
