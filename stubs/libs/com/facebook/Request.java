// Stand-in for the Facebook SDK 3.x com.facebook.Request (the SDK is not served here): a Graph request
// answered on this machine. DELETE /me/permissions revokes the session's permissions; the callback runs
// on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        if (httpMethod == HttpMethod.DELETE && "/me/permissions".equals(graphPath) && session.isOpened()) {
            session.permissions.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response());
            }
        });
    }
}
