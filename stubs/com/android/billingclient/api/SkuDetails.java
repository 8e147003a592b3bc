/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;

    public SkuDetails(String sku)
    {
        // Keeps a bare sku; the real class parses the store's JSON.
        this.sku = sku;
    }

    @Override
    public String toString()
    {
        return "SkuDetails: " + sku;
    }
}
