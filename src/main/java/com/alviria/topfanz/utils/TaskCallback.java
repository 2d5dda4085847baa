/*
 * Declares a before hook and an after hook that carries a boolean result.
 */
package com.alviria.topfanz.utils;

public interface TaskCallback {
    void onPreExecute();
    void onPostExecute(boolean result);
}
