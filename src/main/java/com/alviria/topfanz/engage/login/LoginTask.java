/*
 * Logs in with credentials already saved in CredentialsPrefStore. doInBackground builds a
 * RegistrationInfo from the stored id, device id, secret and type and calls
 * TopFansServiceProvider.login. onPostExecute then runs on the main thread and either saves the
 * fan's profile through LoginHelper or shows a failure toast. It always hands the fan, possibly
 * null, to delegate, so delegate must be set before execute.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.os.AsyncTask;

import com.alviria.topfanz.C;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;

public class LoginTask extends AsyncTask<Void, String, Fan> {
    public LoginResponse delegate = null;
    private Context mContext;
    private Exception errorException;
    private Tracker tracker;

    public LoginTask(final Context context, final Tracker tracker) {
        mContext = context;
        this.tracker = tracker;
    }

    @Override
    protected Fan doInBackground(Void... params) {
        Fan fan = null;
        // With no stored id nothing is sent, so fan and errorException both stay null and the
        // plain failure toast is shown.
        if (CredentialsPrefStore.getInstance(mContext).getId() != null) {
            RegistrationInfo.Type type = CredentialsPrefStore.getInstance(mContext).getType();
            RegistrationInfo reg = new RegistrationInfo(CredentialsPrefStore.getInstance(mContext).getId(), CredentialsPrefStore.getInstance(mContext).getDeviceId(), CredentialsPrefStore.getInstance(mContext).getSecret(), type);
            try {
                fan = TopFansServiceProvider.login(mContext, reg, C.ALVIRIA_KINDRED_ENDPOINT);
            } catch(Exception e) {
                U.sendExceptionToGoogleAnalytics(e, tracker, mContext);
                errorException =  e;
            }
        }
        return fan;
    }

    @Override
    protected void onPostExecute(Fan fan) {
        if (fan == null) {
            String toastStr = "Top Fans login failed";
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(mContext, toastStr);
        } else {
            LoginHelper.getInstance(mContext).updateUserPrefs(fan);
        }

        delegate.processLogin(fan);
    }
}
