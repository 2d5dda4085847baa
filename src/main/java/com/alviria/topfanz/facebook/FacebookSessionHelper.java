package com.alviria.topfanz.facebook;

import android.app.Activity;

import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class for managing a Facebook session
 */
public class FacebookSessionHelper {

    /**
     * The only permission asked for when a session is opened.
     */
    private static final List<String> permissions = Arrays.asList("user_friends");


    /**
     * Interface to deliver Facebook callback from openActiveSession()
     */
    public interface Callback {

        void onSuccess(FacebookAuthorization fb);

        void onFailed(Session session, SessionState state, Exception exception);
    }

    /**
     * Open an active session and deliver the result as callback {@link FacebookSessionHelper.Callback}
     *
     * @param activity activity where to check for a facebook session
     * @param callback the callback to notify about the result of the session
     */
    public static void openActiveSession(Activity activity, final Callback callback) {
        // Any state other than opened, including intermediate ones, goes to onFailed, so a caller
        // may get onFailed before a later onSuccess.
        Session.StatusCallback fbStatusCallback = new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState sessionState, Exception e) {
                if (session.isOpened()) {
                    // The access token is read only while the session is open.
                    FacebookAuthorization fbAuth = new FacebookAuthorization(session.getAccessToken());
                    callback.onSuccess(fbAuth);
                } else {
                    callback.onFailed(session, sessionState, e);
                }
            }
        };
        // true allows the Facebook login UI to be shown when no cached session can be opened
        // silently.
        Session.openActiveSession(activity, true, permissions, fbStatusCallback);
    }
}
