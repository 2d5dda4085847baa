/*
 * Billing methods a shop item can use, matched by constant name.
 */
package com.alviria.topfanz.engage.billing;

public enum Type {
    REG_BONUS, SMS_PREMIUM_BILLING, DIRECT_CARRIER_BILLING;
}
