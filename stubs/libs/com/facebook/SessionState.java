// Stand-in for the Facebook SDK 3.x com.facebook.SessionState (the SDK is not served here): the states
// the Session stand-in passes through.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
