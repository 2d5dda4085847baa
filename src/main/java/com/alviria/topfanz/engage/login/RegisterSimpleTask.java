/*
 * Registers with the service in the background without any identity and stores the returned
 * credentials. It calls register on the default TopFansService from RestAdapterProvider. A null
 * result or an exception leads to a toast and delegate.goToLoginPage, while success updates
 * CredentialsPrefStore before delegate.processAuthorization.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.os.AsyncTask;

import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;

public class RegisterSimpleTask extends AsyncTask<Void, Void, RegistrationInfo> {
    public RegisterMsisdnAuthorizationResponse delegate = null;
    private Context mContext;
    Exception errorException;
    private Tracker tracker;

    public RegisterSimpleTask(final Context context, final Tracker tracker) {
        this.mContext = context;
        this.tracker = tracker;
    }

    @Override
    protected RegistrationInfo doInBackground(Void... params) {
        RegistrationInfo regInfo = null;
        try {
            // Getting the service also sits inside the try, so a failure to build it is reported
            // like a failed request.
            TopFansService topFansService = RestAdapterProvider.getKindredFrontDefaultTopFansService(mContext);
            regInfo = topFansService.register();
        } catch (Exception e) {
            U.sendExceptionToGoogleAnalytics(e, tracker, mContext);
            errorException = e;
        }
        return regInfo;
    }

    @Override
    protected void onPostExecute(RegistrationInfo regInfo) {
        // A null result with no exception, meaning the service returned null, shows the message
        // without details.
        if (regInfo == null) {
            String toastStr = "Top Fans, Registration Simple failed";
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(mContext, toastStr);
            delegate.goToLoginPage();
        } else {
            CredentialsPrefStore.getInstance(mContext).update(regInfo);
            delegate.processAuthorization();
        }
    }
}
