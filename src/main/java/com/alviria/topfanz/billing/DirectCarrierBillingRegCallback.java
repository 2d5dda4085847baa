/*
 * Hooks that the registration flow calls before its work and, afterwards, with the stored
 * registration result.
 */
package com.alviria.topfanz.billing;

public interface DirectCarrierBillingRegCallback {

	public void onPreExecute();

	public void onPostExecute(boolean regDone);
}
