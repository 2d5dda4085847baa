/*
 * Polls for the outcome of a registration SMS. After each sleep, it checks whether
 * RegistrationNotificationHandler has stored a status from a push. If not, it asks the server
 * whether the operator is now ready for purchase. It returns the pushed status, SUCCESS when the
 * server reports readiness, or null after every attempt has come up empty. It blocks the calling
 * thread for the whole poll.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.engage.billing.BillingSupportedResponse;
import com.alviria.topfanz.engage.billing.BillingSupportedResponse.State;

import java.util.Random;

public class DirectCarrierBillingRegStatus implements BillingConstants {

	private static final Random random = new Random();
	/**
	 * With 4 attempts and the delay doubling each time, the sleeps add up to about 10 + 20 + 40 +
	 * 80 = 150 s.
	 */
	private int maxAttempts = 4;
	private final Context context;
	private int backoffMilliSeconds = 10 * 1000;

	public DirectCarrierBillingRegStatus(Context context) {
		this.context = context;
	}

	protected String getStatus() {

		String status = null;
		
		// start with short delay since the sms is sent and waiting for a
		// message from the operator
		long backoff = backoffMilliSeconds + random.nextInt(1000);

		for (int i = 1; i <= maxAttempts; i++) {

			// The sleep comes before each check, so even a status that is already stored is seen
			// only after the first delay.
			sleep(backoff);

			RegistrationStatusReceiver receiver = new RegistrationStatusReceiver().invoke();

			if (receiver.isReceived()) {
				status = receiver.getStatus();
				break;
			} else if (checkReadyForPurchase()) {
				status = BillingConstants.BILLING_REG_STATUS_SUCCESS;
				break;
			}

			// Increase delay for next check
			backoff = increaseBackoff(backoff);
		}

		return status;
	}

	private boolean checkReadyForPurchase() {

		// Uses the operator code that the calling flow saved before the SMS was sent.
		final String simOperatorCode = BillingPrefStore
				.getInstance(context)
				.getString(
						BillingConstants.PREF_KEY_DCB_SIM_OPERATOR_CODE, null);

		DirectCarrierBillingSupport support = DirectCarrierBillingSupport
				.create(simOperatorCode, context);
		BillingSupportedResponse result = support.call();

		Log.d("com.alviria.topfans", String.format(
				"Direct Carrier Billing registration is ready for purchase: %s",
				result.getState() == State.READY_FOR_PURCHASE));

		return result.getState() == State.READY_FOR_PURCHASE;
	}

	private void sleep(long backoff) {
		try {
			Log.d("com.alviria.topfans", "Sleeping for " + backoff
					+ " ms before check");
			Thread.sleep(backoff);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * protected so that a subclass can change how the delay grows. Here it doubles, so 10400 ms
	 * becomes 20800 ms.
	 */
	protected long increaseBackoff(long backoff) {
		return 2 * backoff;
	}

	private class RegistrationStatusReceiver {
		private boolean received;
		private String status;

		public boolean isReceived() {
			return received;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * Re-reads the stored status on each call and sets received only when that status is
		 * non-null. It returns itself so the call can be chained.
		 */
		public RegistrationStatusReceiver invoke() {
			status = BillingPrefStore
					.getInstance(
							context)
					.getString(BillingConstants.PREF_KEY_DCB_REGISTRATION_STATUS,
							null);

			if (status != null) {
				Log.i("com.alviria.topfans",
						String.format(
								"Direct Carrier Billing registration notification have been received. status: %s",
								status));
				received = true;
			} else {
				Log.d("com.alviria.topfans",
						"Direct Carrier Billing registration notification have not yet been received");
				received = false;
			}
			return this;
		}
	}
}
