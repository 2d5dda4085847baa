/*
 * Shared keys and values: the push payload key with its two status values, and the preference keys
 * for the carrier-billing state kept in BillingPrefStore.
 */
package com.alviria.topfanz.billing;

public interface BillingConstants {

	String PAYLOAD_KEY_BILLING_REG_STATUS = "billing_reg_status";
	String BILLING_REG_STATUS_SUCCESS = "SUCCESS";
	String BILLING_REG_STATUS_FAILED = "FAILED";
	
	
	String PREF_KEY_DCB_SIM_OPERATOR_CODE = "sim_operator_code";
	String PREF_KEY_DCB_SUPPORTED = "supported";
	String PREF_KEY_DCB_REGISTRATION_STATUS = "reg_status";	
	String PREF_KEY_DCB_REGISTRATION_DONE = "reg_done";
	String PREF_KEY_DCB_REGISTRATION_RUNNING = "reg_running";	
	String PREF_KEY_DCB_CHECK_DONE = "check_done";

}
