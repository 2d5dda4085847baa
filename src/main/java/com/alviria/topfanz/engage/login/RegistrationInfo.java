/*
 * Holds the id, device id, secret and login type that identify a registered device; LoginTask
 * rebuilds one from stored credentials.
 */
package com.alviria.topfanz.engage.login;

public class RegistrationInfo {
    private String id;
    private String device_id;
    private String secret;
    /**
     * The constructor always overwrites this default, even with null.
     */
    private Type type = Type.facebook;

    public enum Type {
        facebook,
        msisdn,
        simple
    }

    public RegistrationInfo(String id, String device_id, String secret, Type type) {
        this.id = id;
        this.device_id = device_id;
        this.secret = secret;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Returns the same device_id as getDeviceId.
     */
    public String getDevice_id() {
        return device_id;
    }

    public Type getType() {
        return type;
    }
}
