/*
 * Shows a toast at once with the given text; the two-argument form uses Toast.LENGTH_SHORT.
 */
package com.alviria.topfanz.utils;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
