/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

public class BillingFlowParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            // Ignores the item, unlike the real builder, which keeps it for the flow.
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams();
        }
    }
}
