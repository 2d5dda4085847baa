// Stand-in for Google Play services analytics com.google.android.gms.analytics.HitBuilders (Play services
// are not served here): builds event and exception hits as parameter maps for the Tracker stand-in.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as maps of &-keyed parameters; unlike Play services, this stub has no setValue,
 * custom dimensions or metrics, nor a two-argument EventBuilder constructor.
 */
public class HitBuilders {

    static class HitBuilder {
        final Map<String, String> hit = new HashMap<String, String>();

        HitBuilder(String type) {
            hit.put("&t", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }
    }
}
