// Stand-in for the Facebook SDK 3.x com.facebook.Response (the SDK is not served here): the answer a
// Request stand-in hands to its callback; the app reads nothing from it.
package com.facebook;

public class Response {

    Response() {
    }
}
