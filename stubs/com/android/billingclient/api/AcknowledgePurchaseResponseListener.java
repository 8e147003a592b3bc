/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
