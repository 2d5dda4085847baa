// Stand-in for the Facebook SDK 3.x com.facebook.widget.LoginButton (the SDK is not served here): a
// button that, when clicked, opens the active Facebook session (see the Session stand-in) and hands
// the login result to the fragment set with setFragment, as the login screen's result would arrive.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void logIn() {
        Activity activity = fragment != null ? fragment.getActivity() : (Activity) getContext();
        Session.openActiveSession(activity, true, Collections.<String>emptyList(), null);
        if (fragment != null) {
            fragment.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        }
    }
}
