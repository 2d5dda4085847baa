// Stand-in for the Facebook SDK 3.x com.facebook.HttpMethod (the SDK is not served here): the Graph
// request methods the app uses.
package com.facebook;

public enum HttpMethod {
    DELETE
}
