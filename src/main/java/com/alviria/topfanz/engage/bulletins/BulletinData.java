/*
 * A bulletin entry with a payload map, an action name and a log level, assembled through the
 * nested Builder.
 */
package com.alviria.topfanz.engage.bulletins;

import java.util.Map;

public class BulletinData {
    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getAction() {
        return action;
    }

    public Level getLogLevel() {
        return logLevel;
    }

    private Map<String, Object> payload;

    private String action;

    private Level logLevel;

    @Override
    public String toString() {
        return "BulletinData{" +
                "payload=" + payload +
                ", action='" + action + '\'' +
                ", logLevel=" + logLevel +
                '}';
    }

    /**
     * The constants are lowercase, so toString prints them as written, e.g. "warning".
     */
    public enum Level {
        info, warning, error, fatal
    }

    /**
     * Holds one BulletinData from the start, and build returns that same instance, so a setter
     * called after build, or a second build, changes and shares the one object.
     */
    public static class Builder {
        public Builder payload(Map<String, Object> payload) {
            temp.payload = payload;
            return this;
        }

        public Builder action(String action) {
            temp.action = action;
            return this;
        }

        public Builder logLevel(Level logLevel) {
            this.temp.logLevel = logLevel;
            return this;
        }

        public BulletinData build() {
            return temp;
        }

        private final BulletinData temp = new BulletinData();
    }



}
