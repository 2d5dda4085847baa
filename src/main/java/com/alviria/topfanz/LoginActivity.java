package com.alviria.topfanz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.login.PhoneNumActivity;
import com.alviria.topfanz.utils.MsisdnLookupTask;

/**
 * The login page: Facebook, a phone number, or playing without an account. The chosen way is
 * stored in LoginPrefStore and MainActivity, which registers or logs in by it, is opened again.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.login_facebook_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginWith(RegistrationInfo.Type.facebook);
			}
		});
		findViewById(R.id.login_phone_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LookupMsisdnTask().execute();
			}
		});
		findViewById(R.id.login_simple_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginWith(RegistrationInfo.Type.simple);
			}
		});
	}

	private void loginWith(RegistrationInfo.Type type) {
		LoginPrefStore.getInstance(this).storeLoginType(type);
		Intent intent = new Intent(this, MainActivity.class);
		// Back to the MainActivity below, if there is one, rather than a second one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The phone way first asks the operator for the number: a number found is used as it is,
	 * otherwise the user types it and confirms it with the PIN sent by SMS.
	 */
	private class LookupMsisdnTask extends AsyncTask<Void, Void, MsisdnLookupTask.Result> {

		@Override
		protected MsisdnLookupTask.Result doInBackground(Void... params) {
			try {
				return new MsisdnLookupTask(getApplicationContext()).call();
			} catch (Exception e) {
				return new MsisdnLookupTask.Result(null);
			}
		}

		@Override
		protected void onPostExecute(MsisdnLookupTask.Result result) {
			if (result.foundMsisdn()) {
				LoginPrefStore.getInstance(LoginActivity.this).storeMsisdn(result.getMsisdn());
				loginWith(RegistrationInfo.Type.msisdn);
			} else {
				startActivity(new Intent(LoginActivity.this, PhoneNumActivity.class));
			}
		}
	}
}
