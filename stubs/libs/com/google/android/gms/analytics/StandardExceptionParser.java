// Stand-in for Google Play services analytics com.google.android.gms.analytics.StandardExceptionParser
// (Play services are not served here): describes an exception by its root cause, the first stack frame
// in the app's own packages and the thread name.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        for (StackTraceElement element : trace) {
            if (isOwn(element.getClassName())) {
                frame = element;
                break;
            }
        }
        String where = frame == null ? "" : String.format(" (@%s:%s:%d)",
                frame.getClassName(), frame.getMethodName(), frame.getLineNumber());
        return cause.getClass().getSimpleName() + where + " {" + threadName + "}";
    }

    private boolean isOwn(String className) {
        for (String p : packages) {
            if (className.startsWith(p)) {
                return true;
            }
        }
        return false;
    }
}
