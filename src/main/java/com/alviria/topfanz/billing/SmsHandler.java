/*
 * Sends the registration SMS built from the details the server supplies. Two broadcast receivers
 * only log when the platform reports the message as sent and as delivered.
 */
package com.alviria.topfanz.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.alviria.topfanz.engage.billing.BillingSupportedResponse.RegistrationDetails.SmsRegDetails;

public class SmsHandler {
	private final Context context;

	public SmsHandler(Context context) {
		this.context = context;
	}

	// ---sends the registration SMS---
	public void sendSms(final SmsRegDetails smsRegDetails) {
		// Both PendingIntents are one-shot and name their receiver class. Because their components
		// differ, they stay two separate PendingIntents even though they share request code 1.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 1,
				new Intent(context, SentReceiver.class),
				PendingIntent.FLAG_ONE_SHOT);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 1,
				new Intent(context, DeliveryReceiver.class),
				PendingIntent.FLAG_ONE_SHOT);

		// ---Send SMS---
		SmsManager sms = SmsManager.getDefault();
		// The body is the keyword, app ID and account ID joined by single spaces. For example,
		// keyword REG, app 42 and account 7 give "REG 42 7".
		sms.sendTextMessage(smsRegDetails.getDestinationAddress(),
				smsRegDetails.getScAddress(),
				String.format("%s %s %s", smsRegDetails.getKeyword(),
						smsRegDetails.getAppId(), smsRegDetails.getAccountId()),
				sentPI, deliveryPI);
		
		Log.d("com.alviria.topfans", String.format(
				"Registration SMS have been invoke with details: %s",
				smsRegDetails));
	}

	/**
	 * Static so the system can instantiate it from its class name when the PendingIntent broadcast
	 * fires.
	 */
	public static class SentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("com.alviria.topfans", "Registration SMS have been sent");
		}
	}

	public static class DeliveryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("com.alviria.topfans", "Registration SMS have been delivered");
		}
	}
}
