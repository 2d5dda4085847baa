// Stand-in for the Facebook SDK 3.x com.facebook.Session (the SDK is not served here): a session opens
// with an access token made on this machine, kept until closeAndClearTokenInformation, and reports
// OPENED to its callback on the main thread. No login screen, no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    /** Request code of the login screen's result; the LoginButton hands it to its fragment. */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final String TOKEN_CACHE = "com.facebook.Session.token";
    private static final String TOKEN_KEY = "access_token";

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private final SharedPreferences tokenCache;
    private String accessToken;
    private SessionState state = SessionState.CREATED;
    final List<String> permissions = new ArrayList<String>();

    public Session(Context context) {
        tokenCache = context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
        accessToken = tokenCache.getString(TOKEN_KEY, null);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session the active one and opens it. Without the login UI only a cached token can
     * open it; otherwise null is returned and nothing changes.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        if (session.accessToken == null && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.open(permissions, callback);
        return session;
    }

    private void open(List<String> permissions, final StatusCallback callback) {
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
            tokenCache.edit().putString(TOKEN_KEY, accessToken).commit();
        }
        this.permissions.addAll(permissions);
        state = SessionState.OPENED;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }

    /** No login screen is ever started here, so there is no result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        tokenCache.edit().remove(TOKEN_KEY).commit();
        accessToken = null;
        permissions.clear();
        state = SessionState.CLOSED;
    }
}
