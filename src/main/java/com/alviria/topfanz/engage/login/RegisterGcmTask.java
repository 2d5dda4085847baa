/*
 * Makes sure the device has a Google Cloud Messaging registration id that the service knows.
 * doInBackground reuses the id cached in private SharedPreferences when it was saved under the
 * current app version code. Otherwise it registers with GoogleCloudMessaging, sends the new id to
 * the service and caches it with the version. The outcome is only logged, and onPostExecute always
 * calls the delegate, which must be set before execute.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class RegisterGcmTask extends AsyncTask<Void, Void, String> {
    public RegisterGcmResponse delegate = null;
    private Context mContext;
    private Tracker tracker;

    public RegisterGcmTask(final Context context, final Tracker tracker) {
        this.tracker = tracker;
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // msg is set on every path, so onPostExecute always gets non-null text to log.
        String msg = "";
        String registrationId = getGcmId(mContext);

        if (registrationId.isEmpty()) {
            Log.i("com.alviria.topfans", "Registering app in the background for Google Cloud Messaging");
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered for GCM, registration ID=" + registrationId;
                // The service is told before the id is cached, so if that call throws nothing is
                // stored and the next run registers again.
                registerGcmId(registrationId);
                storeGcmId(mContext, registrationId);
            } catch (Exception ex) {
                msg = "Error :" + ex.getMessage();
                CrashlyticsHelper.logException(ex);
                U.sendExceptionToGoogleAnalytics(ex, tracker, mContext);
            }
        } else {
            msg = "Device registered for GCM, registration ID=" + registrationId;
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        Log.i("com.alviria.topfans", msg);
        delegate.processNotificationsRegistration();
    }

    // An empty result means the device must register again, also after an app update.
    private String getGcmId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("com.alviria.topfans", "Registration not found.");
            return "";
        }

        // A stored id saved without a version reads as Integer.MIN_VALUE here, so against any
        // other version code it counts as changed and forces a new registration.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = U.getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i("com.alviria.topfans", "App version changed.");
            return "";
        }

        return registrationId;
    }

    private void storeGcmId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = U.getAppVersionCode(context);
        Log.i("com.alviria.topfans", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously. storeGcmId is only called from doInBackground, so this
        // blocks the background thread, not the main one.
        editor.commit();
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // The preferences file is named after MainActivity's simple class name, so any code
        // opening that name shares these keys.
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private void registerGcmId(String registrationId) {
        GoogleCloudMessagingId gcm = new GoogleCloudMessagingId(registrationId);
        TopFansServiceProvider.registerGoogleCloudMessagingId(mContext, gcm);
    }
}
