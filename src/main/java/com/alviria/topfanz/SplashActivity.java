package com.alviria.topfanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.versions.Version;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.utils.U;

/**
 * Launcher, and where a deleted profile starts over. It asks the backend about this app version,
 * tells the user of an upgrade, then opens MainActivity when a login type is stored, or the login
 * page so that a new user can choose how to sign in.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new VersionCheckTask().execute();
	}

	private class VersionCheckTask extends AsyncTask<Void, Void, Version> {

		@Override
		protected Version doInBackground(Void... params) {
			// Null when the backend can't be reached; the app then goes on without the check.
			return TopFansServiceProvider.get(U.getAppVersionName(SplashActivity.this), SplashActivity.this);
		}

		@Override
		protected void onPostExecute(Version version) {
			LoginPrefStore loginPrefStore = LoginPrefStore.getInstance(SplashActivity.this);
			if (version != null && version.isForce_upgrade()) {
				// Told on every start; this version can't be used any more.
				showVersionInfo(R.string.version_force_upgrade, true);
			} else if (version != null && version.isRecommend_upgrade() && loginPrefStore.allowedToShowVersionInfo()) {
				loginPrefStore.incrementShownVersionInfoCounter();
				showVersionInfo(R.string.version_recommend_upgrade, false);
			} else {
				goOn();
			}
		}
	}

	private void showVersionInfo(int messageId, final boolean forceUpgrade) {
		new AlertDialog.Builder(this)
				.setMessage(messageId)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.exception_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (forceUpgrade) {
							finish();
						} else {
							goOn();
						}
					}
				})
				.show();
	}

	private void goOn() {
		// A stored login type means the user has chosen a way before; MainActivity routes by it.
		boolean chosen = LoginPrefStore.getInstance(this).getLoginType() != null;
		startActivity(new Intent(this, chosen ? MainActivity.class : LoginActivity.class));
		finish();
	}
}
