/*
 * Registers a phone number with the service in the background and stores the returned credentials.
 * The number is the first execute argument and is sent along with the SIM operator code. On
 * failure the exception goes to Google Analytics and Crashlytics, a toast is shown and
 * delegate.goToLoginPage runs. On success CredentialsPrefStore is updated before
 * delegate.processAuthorization.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;
import android.os.AsyncTask;

import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;

public class RegisterWithMsisdnTask extends AsyncTask<String, Void, RegistrationInfo> {
    public RegisterMsisdnAuthorizationResponse delegate = null;
    private Context mContext;
    Exception errorException;
    private Tracker tracker;

    public RegisterWithMsisdnTask(final Context context, final Tracker tracker) {
        this.mContext = context;
        this.tracker = tracker;
    }

    @Override
    protected RegistrationInfo doInBackground(String... msisdns) {
        RegistrationInfo regInfo = null;
        try {
            // The SIM operator code is sent with the number as operatorCode; failing to read it is
            // handled like a failed request.
            String operatorCode = TelephonyManagerUtil.getSimOperator(mContext);
            TopFansService topFansService = RestAdapterProvider.getKindredFrontDefaultTopFansService(mContext);
            // Only msisdns[0] is sent; calling execute with no argument throws inside the try and
            // ends as a failed registration.
            regInfo = topFansService.registerWithMsisdn(msisdns[0], operatorCode);
        } catch (Exception e) {
            U.sendExceptionToGoogleAnalytics(e, tracker, mContext);
            errorException = e;
        }
        return regInfo;
    }

    @Override
    protected void onPostExecute(RegistrationInfo regInfo) {
        if (regInfo == null) {
            String toastStr = "Top Fans, Registration with Msisdn failed";
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(mContext, toastStr);
            delegate.goToLoginPage();
        } else {
            // Credentials are saved before the delegate runs, so a following login that reads
            // CredentialsPrefStore, as LoginTask does, finds them.
            CredentialsPrefStore.getInstance(mContext).update(regInfo);
            delegate.processAuthorization();
        }
    }
}
