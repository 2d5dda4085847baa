/*
 * Listener asked to refresh the shown credit balance and user image.
 */
package com.alviria.topfanz;

public interface UserCreditBalanceListener {
	public void updateUserCreditBalance();	
	public void updateUserImage();	
}
