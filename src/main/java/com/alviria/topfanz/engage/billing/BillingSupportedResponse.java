/*
 * Tells whether billing can go ahead: a State and, when registration is needed,
 * RegistrationDetails under "reg_details", which may in turn hold SMS registration data under
 * "sms_reg_details". An instance comes either from JSON, through the private no-arg constructor,
 * or from createSimpleState, which sets only the state. The nested classes have fluent with*
 * setters that change the object in place and return it, so code can build registration details by
 * chaining calls and then attach them with setRegistrationDetails.
 */
package com.alviria.topfanz.engage.billing;

import com.google.gson.annotations.SerializedName;

public class BillingSupportedResponse {
    public State getState() {
        return state;
    }

    private State state;

    /**
     * Static nested, so it can be built without an outer response; any field left unset stays 0 or
     * null and prints that way in toString.
     */
    public static class RegistrationDetails {
        public RegistrationDetails() {

        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public SmsRegDetails getSmsRegDetails() {
            return smsRegDetails;
        }

        /**
         * Each with* call writes the field on this same instance and returns it, e.g. new
         * RegistrationDetails().withCode(2).withName("x") yields one object with both fields set.
         */
        public RegistrationDetails withCode(int code) {
            this.code = code;
            return this;

        }

        public RegistrationDetails withName(String name) {
            this.name = name;
            return this;
        }

        public RegistrationDetails withSmsRegDetails(SmsRegDetails smsRegDetails) {
            this.smsRegDetails = smsRegDetails;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RegistrationDetails{");
            sb.append("code=").append(code);
            sb.append(", name='").append(name).append('\'');
            sb.append(", smsRegDetails=").append(smsRegDetails);
            sb.append('}');
            return sb.toString();
        }

        /**
         * SMS parameters for registration: destination and service-center addresses, keyword, app
         * id and account id. Each is mapped from its snake_case JSON key, except keyword, which
         * uses the field name.
         */
        public static class SmsRegDetails {
            public String getDestinationAddress() {
                return destinationAddress;
            }

            public String getScAddress() {
                return scAddress;
            }

            public String getKeyword() {
                return keyword;
            }

            public String getAppId() {
                return appId;
            }

            public String getAccountId() {
                return accountId;
            }

            @SerializedName("dest_address")
            private String destinationAddress;
            @SerializedName("sc_address")
            private String scAddress;
            private String keyword;
            @SerializedName("app_id")
            private String appId;
            @SerializedName("account_id")
            private String accountId;

            public SmsRegDetails() {
            }

            public SmsRegDetails withDestinationAddress(String destinationAddress) {
                this.destinationAddress = destinationAddress;
                return this;
            }

            public SmsRegDetails withScAddress(String scAddress) {
                this.scAddress = scAddress;
                return this;
            }

            public SmsRegDetails withKeyword(String keyword) {
                this.keyword = keyword;
                return this;
            }

            public SmsRegDetails withAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public SmsRegDetails withAccountId(String accountId) {
                this.accountId = accountId;
                return this;
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("SmsRegDetails{");
                sb.append("destinationAddress='").append(destinationAddress).append('\'');
                sb.append(", scAddress='").append(scAddress).append('\'');
                sb.append(", keyword='").append(keyword).append('\'');
                sb.append(", appId='").append(appId).append('\'');
                sb.append(", accountId='").append(accountId).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }

        private int code;
        private String name;
        @SerializedName("sms_reg_details")
        private SmsRegDetails smsRegDetails;
    }

    public RegistrationDetails getRegistrationDetails() {
        return registrationDetails;
    }

    /**
     * Replaces any details read from JSON; passing null clears them.
     */
    public void setRegistrationDetails(RegistrationDetails registrationDetails) {
        this.registrationDetails = registrationDetails;
    }

    @SerializedName("reg_details")
    private RegistrationDetails registrationDetails;

    public enum State {
        READY_FOR_PURCHASE, REGISTRATION_NEEDED, NOT_SUPPORTED;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BillingSupportedResponse{");
        sb.append("state=").append(state);
        sb.append(", registrationDetails=").append(registrationDetails);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Private, so outside code can't create an empty response, but reflective JSON binding can
     * still use it.
     */
    private BillingSupportedResponse() {
    }

    private BillingSupportedResponse(State state) {
        this.state = state;
    }

    /**
     * Returns a response with only the state set and registrationDetails null, e.g.
     * createSimpleState(State.NOT_SUPPORTED).
     */
    public static BillingSupportedResponse createSimpleState(State state) {
        return new BillingSupportedResponse(state);
    }
}
