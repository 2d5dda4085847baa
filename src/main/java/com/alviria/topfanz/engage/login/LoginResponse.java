/*
 * Callback that LoginTask invokes on the main thread with the logged-in fan, or with null on
 * failure.
 */
package com.alviria.topfanz.engage.login;

public interface LoginResponse {
    void processLogin(Fan fan);
}
