package com.alviria.topfanz.facebook;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alviria.topfanz.UICallBack;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.RegisterFacebookAndAddToAccountTask;
import com.alviria.topfanz.utils.TaskCallback;
import com.facebook.Session;

/**
 * A fragment without a view, given to a Facebook LoginButton: the login's result comes back here,
 * the opened session's token is added to the fan's account, and the host activity is told
 * through UICallBack when it implements it.
 */
public class ConnectWithFacebookFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(getActivity(), requestCode, resultCode, data);
            if (session.isOpened()) {
                addToAccount(new FacebookAuthorization(session.getAccessToken()));
            }
        }
    }

    private void addToAccount(FacebookAuthorization facebookAuthorization) {
        final UICallBack host = getActivity() instanceof UICallBack ? (UICallBack) getActivity() : null;
        new RegisterFacebookAndAddToAccountTask(getActivity(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (host != null) {
                    host.onUIPreExecute(true);
                }
            }

            @Override
            public void onPostExecute(boolean result) {
                if (host != null) {
                    host.onUIPostExecute(result);
                }
            }
        }).execute(facebookAuthorization);
    }
}
