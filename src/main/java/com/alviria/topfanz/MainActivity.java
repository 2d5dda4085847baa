/*
 * Startup activity that decides how the user signs in and reacts to the results. onCreate gets the
 * analytics tracker, logs device details and the package key hashes, and starts Crashlytics. When
 * a connection exists it also installs a process-wide cookie manager and fetches the current
 * gameweek; when offline it sends the user to LoginActivity. On each resume the stored login type
 * picks one path: a login task, an MSISDN or simple registration, or a Facebook session followed
 * by registration. The task callbacks chain authorization into login, and login into GCM
 * registration, quiz synchronisation, a carrier billing check and the TopFansActivity launch; the
 * Constants interface holds values and a thread pool shared across the app.
 */
package com.alviria.topfanz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.alviria.topfanz.billing.DirectCarrierBilling;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.engage.login.LoginResponse;
import com.alviria.topfanz.engage.login.LoginTask;
import com.alviria.topfanz.engage.login.RegisterFacebookAuthorizationResponse;
import com.alviria.topfanz.engage.login.RegisterFacebookAuthorizationTask;
import com.alviria.topfanz.engage.login.RegisterGcmResponse;
import com.alviria.topfanz.engage.login.RegisterGcmTask;
import com.alviria.topfanz.engage.login.RegisterMsisdnAuthorizationResponse;
import com.alviria.topfanz.engage.login.RegisterSimpleTask;
import com.alviria.topfanz.engage.login.RegisterWithMsisdnTask;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.facebook.FacebookSessionHelper;
import com.alviria.topfanz.gameweek.GetCurrentGameweekTask;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.realm.tasks.RealmReadQuizListFromBackendTask;
import com.alviria.topfanz.realm.tasks.RealmReadQuizQuestionsFromBackendTask;
import com.alviria.topfanz.utils.ConnectionDetector;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The implemented response interfaces make this activity the delegate that the login and
 * registration tasks report back to, through processAuthorization, processLogin,
 * processNotificationsRegistration and goToLoginPage.
 */
public class MainActivity extends Activity implements RegisterFacebookAuthorizationResponse, LoginResponse, RegisterGcmResponse, RegisterMsisdnAuthorizationResponse {

	/**
	 * Assigned in onCreate and handed to the preference stores and to every task started here.
	 */
	private Context context;

	AtomicInteger msgId = new AtomicInteger();
	ConnectionDetector cd;

	/**
	 * Boxed flag written by doInternetConnectionCheck; the rest of the flow uses that method's
	 * return value instead.
	 */
	Boolean isInternetPresent = false;

	Boolean isLoggedIn = false;

	TelephonyManager tm;

	/**
	 * Fetched once in onCreate and passed to each login and registration task so they can report
	 * analytics.
	 */
	Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopFansApplication application = (TopFansApplication) getApplication();
		tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);

		// Log the device language
		String deviceLocale = Locale.getDefault().getLanguage();
		Log.d("com.alviria.topfans", "Device locale: " + deviceLocale);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("com.alviria.topfans", "Device id: " + deviceId);
		Crashlytics.start(this);
		// Log the key hash of each signature of the application package
		try {
			// Each signing certificate is hashed with "SHA" (SHA-1 in the standard providers) and
			// logged Base64-encoded; a lookup or digest failure is swallowed so startup goes on.
			PackageInfo info = getPackageManager().getPackageInfo("com.alviria.topfanz", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		// Must come before doInternetConnectionCheck, which builds the ConnectionDetector from
		// this field; moved later, the detector would get null.
		context = this;

		// The check returns true when offline, so this block runs only with a connection; offline,
		// the activity stays open and LoginActivity is started on top of it.
		boolean isNetworkDisconnected = doInternetConnectionCheck();
		if (!isNetworkDisconnected) {

			// Check device for Play Services APK.
			if (checkPlayServices()) {
				Log.i("com.alviria.topfans", "Google Play Services APK found");
			} else {
				Log.i("com.alviria.topfans", "No valid Google Play Services APK found");
			}

			// Creates a CookieManager that permits all cookies, i.e. all
			// cookies are remembered
			CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			// The null store makes CookieManager use its default in-memory store, so cookies are
			// shared by all java.net connections in the process but are lost when the process
			// ends.
			CookieHandler.setDefault(cookieManager);

			// Get the current gameweek
			Constants.executorService.submit(new GetCurrentGameweekTask(this));
		}
	}

	/**
	 * Besides returning true when there is no connection, this shows a toast and starts
	 * LoginActivity without finishing this activity.
	 */
	private boolean doInternetConnectionCheck() {
		// Check the internet connection
		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();

		// If internet connection is absent, notify the user and redirect to the login page
		boolean isNetworkDisconnected = false;
		if(!isInternetPresent) {
			Toasts.toast(this, getString(R.string.network_disconnected));
			goToLoginPage();
			isNetworkDisconnected = true;
		}
		return isNetworkDisconnected;
	}

	@Override
	public void goToLoginPage() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the active Facebook session so a login started by
		// openActiveSession can complete; results for other request codes go the same way.
		Session activeSession = Session.getActiveSession();
		if (activeSession != null) {
			activeSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs on every return to the foreground, so the chosen sign-in path runs again
		// each time.
		String loginType = LoginPrefStore.getInstance(context).getLoginType();

		// Matching ignores case, so a stored type of "MSISDN" or "Simple" with a saved id goes
		// straight to LoginTask; a null or other type falls through to Facebook.
		if (loginType != null && CredentialsPrefStore.getInstance(context).containsId()
				&& (loginType.equalsIgnoreCase(RegistrationInfo.Type.msisdn.toString()) || loginType.equalsIgnoreCase(RegistrationInfo.Type.simple.toString()))) {
			LoginTask loginTask = new LoginTask(context, tracker);
			loginTask.delegate = this;
			loginTask.execute();
		} else if (loginType != null && loginType.equalsIgnoreCase(RegistrationInfo.Type.msisdn.toString())) {
			String msisdn = LoginPrefStore.getInstance(context).getMsisdn();
			RegisterWithMsisdnTask registerWithMsisdnTask = new RegisterWithMsisdnTask(context, tracker);
			registerWithMsisdnTask.delegate = this;
			registerWithMsisdnTask.execute(msisdn);
			// The intro screen is started as soon as the task is launched, not when its result
			// arrives.
			Intent intent = new Intent(getApplicationContext(), IntroScreenActivity.class);
			startActivity(intent);
		} else if (loginType != null && loginType.equalsIgnoreCase(RegistrationInfo.Type.simple.toString())) {
			RegisterSimpleTask registerSimpleTask = new RegisterSimpleTask(context, tracker);
			registerSimpleTask.delegate = this;
			registerSimpleTask.execute();
			Intent intent = new Intent(getApplicationContext(), IntroScreenActivity.class);
			startActivity(intent);
		} else {

			// Declared final so the anonymous callback can run it; a fresh task is built on each
			// resume.
			final RegisterFacebookAuthorizationTask registrationTask = new RegisterFacebookAuthorizationTask(context, tracker);
			registrationTask.delegate = this;

			FacebookSessionHelper.openActiveSession(this, new FacebookSessionHelper.Callback() {

				@Override
				public void onFailed(Session session, SessionState state, Exception exception) {
					Log.e("com.alviria.topfans", String.format("Facebook login failed. Session [%s] state [%s]", session, state), exception);
					U.showSimpleInfoMessageDialog(MainActivity.this, R.string.dialog_fb_login_failed);
				}

				@Override
				public void onSuccess(FacebookAuthorization authorization) {
					registrationTask.execute(authorization);
					SharedPreferences prefs = getSharedPreferences(Constants.APP_ID, Context.MODE_PRIVATE);
					// Only the presence of the key is checked, not its value; once any value is
					// stored, Facebook sign-ins skip the intro screen.
					if(!prefs.contains("show_intro_screen")){
						Intent intent = new Intent(getApplicationContext(), IntroScreenActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public void processAuthorization() {
		Log.i("com.alviria.topfans", "reached processAuthorization");
		// After authorization is registered, a login is run with this activity again as delegate,
		// so the result arrives in processLogin.
		LoginTask loginTask = new LoginTask(context, tracker);
		loginTask.delegate = this;
		loginTask.execute();

	}

	@Override
	public void processLogin(final Fan fan) {
		// A null fan means the login produced no registration; the user is sent to LoginActivity
		// and none of the follow-up work starts.
		if (fan == null) {
			Log.e("com.alviria.topfans", "reached ProcessLogin with empty topfan registration");
			goToLoginPage();
			return;
		}
		Log.i("com.alviria.topfans", "reached ProcessLogin " + fan.toString());

		RegisterGcmTask registerGcmTask = new RegisterGcmTask(context, tracker);
		registerGcmTask.delegate = this;
		registerGcmTask.execute();

		// Launch the background RealmReadTask to read from the Alviria Quiz SaaS backend the list of quizzes
		// and store them in the on-board Realm database
		new Thread(new RealmReadQuizListFromBackendTask(getBaseContext())).start();
		new Thread(new RealmReadQuizQuestionsFromBackendTask(getBaseContext())).start();

		// Check that the MNO which the phone is provisioned on, supports direct operator billing
		DirectCarrierBilling.startSupportCheckTask(this);

		SharedPreferences prefs = getSharedPreferences(Constants.APP_ID, Context.MODE_PRIVATE);
		// Without the "show_intro_screen" key, TopFansActivity is not started here.
		if(prefs.contains("show_intro_screen")) {
			final Intent caller = getIntent();
			// Forwards the tab requested by whoever launched this activity; -1 means the launching
			// intent carried no tab.
			final int tabToOpen = caller.getIntExtra("com.alviria.topfanz.tab", -1);
			final Intent i = new Intent(getApplicationContext(), TopFansActivity.class);
			i.putExtra("com.alviria.topfanz.tab", tabToOpen);
			startActivity(i);
		}
	}

	@Override
	public void processNotificationsRegistration() {

	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns false both when a dialog is shown and when the activity is finished; onCreate
		// only logs the result and carries on either way.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog's result comes back to onActivityResult under
				// PLAY_SERVICES_RESOLUTION_REQUEST.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("com.alviria.topfans", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Interface fields are implicitly public, static and final, so every value here is a
	 * compile-time or class-load constant shared app-wide.
	 */
	public interface Constants {
		// Change based on SaaS instance User-Key.
		public static final String	ALVIRIA_QUIZ_APIKEY = "YOUR_ALVIRIA_QUIZ_API_KEY";
		// Change based on SaaS instance App Id
		public static final String APP_ID = "topfans";
		public static final String APP_LANG_DEFAULT = "en";

		public static final String EXTRA_MESSAGE = "message";

		public static final String PROFILE_ID = "id";
		public static final String LEADERBOARD_SIZE = "10";
		public static final String CHALLENGE_TYPE_SINGLE_MATCH = "SingleMatchChallenge";

		public static final int QUIZ_START_COUNTDOWN_MS = 5100;
		public static final long QUIZ_COUNTDOWN_MS = 60500;
		public static final long QUIZ_COUNTDOWN_TICK_MS = 1000;
		public static final int QUIZ_PENALTY_FACTOR = 4;

		public static final int	QUIZ_BONUS_MAX = 9;
		public static final int QUIZ_BONUS_PRICE = 100;

		public static final String PROPERTY_REG_ID = "registration_id";
		public static final String PROPERTY_APP_VERSION = "appVersion";

		// Change based on Google API Project Id *NUMBER*
		public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
		/**
		 * Being an interface field it is implicitly final, so it stays false and cannot be
		 * switched at runtime.
		 */
		boolean publishUserActivities = false;
		/**
		 * The array reference is final, but its elements can still be changed by any code holding
		 * it.
		 */
		public final String[] OPERATOR_SUPPORTS_DIRECT_BILLING = new String[]{	"12345"
																				,"54321"
																			 };
		// Challenge lock-down time considered by the Android client
		public static final long CHALLENGE_LOCKDOWN_TIME_BEFORE_START = 120000;	// 2x60s = 2mn (2x60x1000 ms)

		public static final Integer CHALLENGE_PRICE_WIN_RATIO = 2;

		/**
		 * Request code for the Play Services error dialog started by checkPlayServices.
		 */
		final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

		/**
		 * Created when Constants is first used; a cached pool starts threads on demand and reuses
		 * idle ones, so tasks such as GetCurrentGameweekTask never wait in a queue.
		 */
		public final static ExecutorService executorService = Executors.newCachedThreadPool();
	}
}
