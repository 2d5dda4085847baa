/*
 * Runs the registration once per check_done flag. It looks up the SIM operator and asks the server
 * whether carrier billing is supported. If registration is needed, it sends the registration SMS
 * and polls for a status. The outcome is stored in reg_done and check_done is then set to true, so
 * later runs go straight to the callback. That callback always receives the stored reg_done value,
 * not a fresh result. The run blocks on the network and on the sleeps in the status poll, which is
 * why DirectCarrierBilling submits it to an executor.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.engage.billing.BillingSupportedResponse;
import com.alviria.topfanz.engage.billing.BillingSupportedResponse.RegistrationDetails.SmsRegDetails;

public class DirectCarrierBillingRegFlow implements Runnable,
		BillingConstants {
	
	private final SmsHandler smsHandler;
	private final DirectCarrierBillingRegCallback callback;
	private final Context context;
	
	public DirectCarrierBillingRegFlow(Context context, DirectCarrierBillingRegCallback callback) {
		this.context = context;
		this.callback = callback;
		this.smsHandler = new SmsHandler(context);
	}
	
	@Override
	public void run() {

		// When the check has already run, only onPostExecute fires; onPreExecute is not called.
		if(!hasAlreadyRun()) {
			callbackRegistrationStart();	
			
			BillingSupportedResponse billingSupported = isDirectCarrierBillingSupported();
			
			final boolean regDone = validate(billingSupported);
			
			// reg_done is written before check_done, so a run stopped between the two writes is
			// done again in full next time.
			storeRegistrationIsDone(regDone);
			
			finishSetupFlow();
		}
		
		// Runs on both paths. The value it reports is read back from BillingPrefStore.
		callbackRegistrationDone();			
	}

	private boolean hasAlreadyRun() {
		final boolean checkDone = BillingPrefStore.getInstance(context).getBoolean(BillingConstants.PREF_KEY_DCB_CHECK_DONE);
		if(checkDone) { 
			Log.d("com.alviria.topfans", "Direct Carrier Billing support have been check");
		}
		return checkDone;
	}

	private void callbackRegistrationStart() {
		if(callback != null) {
			callback.onPreExecute();
		}		
	}

	private void callbackRegistrationDone() {
		if(callback != null) {
			boolean regDone = BillingPrefStore.getInstance(context).getBoolean(
					BillingConstants.PREF_KEY_DCB_REGISTRATION_DONE);
			callback.onPostExecute(regDone);
		}		
	}

	private BillingSupportedResponse isDirectCarrierBillingSupported() {

		final String simOperatorCode = TelephonyManagerUtil.getSimOperator(context);
		BillingSupportedResponse result;
		
		// A null operator code, when the SIM cannot be read, becomes NOT_SUPPORTED without any
		// server call.
		if (simOperatorCode == null) {
			Log.i("com.alviria.topfans",
					"DirectCarrierBillingSetupFlow Sim-card is not ready for read-access to find operator code");
			result = BillingSupportedResponse.createSimpleState(BillingSupportedResponse.State.NOT_SUPPORTED);
		} else {

			// The code is stored so that DirectCarrierBillingRegStatus can re-check readiness
			// against the same operator while it polls.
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
	
	private boolean validate(BillingSupportedResponse billingSupported) {

		boolean result = false;
		
		// A null response, and any state other than the two handled below, count as not
		// registered.
		if (billingSupported != null) {
			switch (billingSupported.getState()) {
			case READY_FOR_PURCHASE:
				result = true;
				break;
			case REGISTRATION_NEEDED:
				final SmsRegDetails smsRegDetails = billingSupported.getRegistrationDetails().getSmsRegDetails();
				result = doRegistration(smsRegDetails);
				break;
			default:
				break;
			}
		}
		return result;
	}

	private boolean doRegistration(SmsRegDetails regDetails) {
		
		boolean success = false;
		// A status stored by an earlier registration's push must not answer for this one.
		BillingPrefStore.getInstance(context).getSp().edit().remove(PREF_KEY_DCB_REGISTRATION_STATUS).commit();
		// Up to 3 SMS are sent, and each one is followed by a full status poll. With about 150 s
		// of sleep per poll, three unanswered attempts take roughly 7.5 minutes.
		int invokeAttempts = 3;
		
		for (int invokeCount = 1; invokeCount <= invokeAttempts; invokeCount++) {
			
			smsHandler.sendSms(regDetails);
			
			final String status = getResponseStatus();
			
			// Any status ends the loop, so a FAILED status stops the retries just as SUCCESS does.
			// Only a poll that gets no answer leads to another SMS. The comparison ignores case.
			if(status != null) {
				success = status.equalsIgnoreCase(BillingConstants.BILLING_REG_STATUS_SUCCESS);	
				break;
			}
		}
		
		return success;
	}

	private String getResponseStatus() {
		// A new poller is created for each attempt, so every SMS gets the full backoff schedule
		// starting from the first delay.
		DirectCarrierBillingRegStatus directCarrierBillingRegStatus = new DirectCarrierBillingRegStatus(context);
		return directCarrierBillingRegStatus.getStatus();
	}

	private void storeRegistrationIsDone(boolean regDone) {
		
		// A failed registration is stored as false, which overwrites any earlier true.
		BillingPrefStore.getInstance(context).putBoolean(BillingConstants.PREF_KEY_DCB_REGISTRATION_DONE, regDone);
		
		if(regDone) {
			Log.i("com.alviria.topfans", "Direct Carrier Billing registration is done");
		} else {
			Log.i("com.alviria.topfans", "Direct Carrier Billing registration failed. Use in-app purchase instead?");
		}		
		
	}
	
	private void finishSetupFlow() {
		// Setting check_done last makes later runs return early until forceNewRegistrationFlow
		// clears it.
		BillingPrefStore.getInstance(context).putBoolean(BillingConstants.PREF_KEY_DCB_CHECK_DONE, true);
		Log.d("com.alviria.topfans", "Direct Carrier Billing setup flow finish");
	}
}
