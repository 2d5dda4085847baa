/*
 * Registers a Facebook identity with the service, attaches it to the current account and records
 * the result locally. The callback brackets the work: its onPreExecute runs before the background
 * call, and its onPostExecute gets true only when a fan came back. Failures are logged to
 * Crashlytics and shown as a toast but, unlike the sibling tasks, are not sent to Google
 * Analytics.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.TaskCallback;
import com.alviria.topfanz.utils.Toasts;

public class RegisterFacebookAndAddToAccountTask extends AsyncTask<FacebookAuthorization, Void, Fan> {
    private final Context context;
    private final TaskCallback callback;
    Exception errorException;

    public RegisterFacebookAndAddToAccountTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected Fan doInBackground(FacebookAuthorization... fbAuths) {
        Fan facebookFan = null;
        try {
            facebookFan = TopFansServiceProvider.registerAndAddFacebookIdentifier(context, fbAuths[0]);
        } catch (Exception e) {
            errorException = e;
        }
        return facebookFan;
    }

    @Override
    protected void onPostExecute(Fan facebookFan) {
        boolean isAuthenticationSuccess = false;
        if (facebookFan == null) {
            String toastStr = "Top Fans, Registration and add with Facebook failed";
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(context, toastStr);
        } else {
            Log.i("com.alviria.topfans", String.format("Facebook login and add to account success: %s", facebookFan.toString()));
            // On success the profile, the credential id and type, and the login type are all saved
            // before the callback runs, so the callback finds them stored as Facebook.
            LoginHelper.getInstance(context).updateUserPrefs(facebookFan);
            CredentialsPrefStore.getInstance(context).putString("id", facebookFan.getId());
            CredentialsPrefStore.getInstance(context).putString("type", RegistrationInfo.Type.facebook.name());
            LoginPrefStore.getInstance(context).storeLoginType(RegistrationInfo.Type.facebook);
            isAuthenticationSuccess = true;
        }

        callback.onPostExecute(isAuthenticationSuccess);
    }
}
