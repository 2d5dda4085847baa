/*
 * Exchanges a Facebook access token for registration credentials in the background and stores
 * them. On failure the exception goes to Google Analytics and Crashlytics, a toast is shown and
 * delegate.goToLoginPage is called. On success CredentialsPrefStore is updated and
 * delegate.processAuthorization follows.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.os.AsyncTask;

import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;

public class RegisterFacebookAuthorizationTask extends AsyncTask<FacebookAuthorization, Void, RegistrationInfo> {
    public RegisterFacebookAuthorizationResponse delegate = null;
    private Context mContext;
    Exception errorException;
    private Tracker tracker;

    public RegisterFacebookAuthorizationTask(final Context context, final Tracker tracker) {
        this.tracker = tracker;
        this.mContext = context;
    }

    @Override
    protected RegistrationInfo doInBackground(FacebookAuthorization... fbAuths) {
        RegistrationInfo regInfo = null;
        try {
            // Only the first argument is used; calling execute with none throws inside the try and
            // is reported as a failed registration.
            regInfo = TopFansServiceProvider.registerWithFacebook(mContext, fbAuths[0]);
        } catch (Exception e) {
            U.sendExceptionToGoogleAnalytics(e, tracker, mContext);
            errorException = e;
        }
        return regInfo;
    }

    @Override
    protected void onPostExecute(RegistrationInfo regInfo) {
        if (regInfo == null) {
            String toastStr = "Top Fans, Registration with Facebook failed";
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(mContext, toastStr);
            delegate.goToLoginPage();
        } else {
            // Saving comes before the delegate call, so any code it starts that reads
            // CredentialsPrefStore, as LoginTask does, finds the new credentials.
            CredentialsPrefStore.getInstance(mContext).update(regInfo);
            delegate.processAuthorization();
        }
    }
}
