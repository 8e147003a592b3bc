/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

public class BillingResult
{
    private final int responseCode;

    public BillingResult(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return responseCode;
    }
}
