/*
 * Carries a map payload of diagnostic values and is created through its nested Builder.
 */
package com.alviria.topfanz.engage.diagnostics;

import java.util.Map;

public class DiagnosticData {
    private Map<String, Object> payload;

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "DiagnosticData{" +
                "payload=" + payload +
                '}';
    }

    public static class Builder {
        /**
         * The instance initializer creates this once per Builder. build returns this same object
         * every time, so a later payload call also changes an object already built.
         */
        private final DiagnosticData temp;
        {
            temp = new DiagnosticData();
        }
        public Builder payload(Map<String, Object> payload) {
            temp.payload = payload;
            return this;
        }

        public DiagnosticData build() {
            return temp;
        }
    }
}
