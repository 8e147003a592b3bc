/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers as the store does for a device whose user never pays. Every answer is posted to the
 * main looper, so it arrives later, and a call made before the setup answer has arrived is
 * answered as disconnected.
 */
public class BillingClient
{
    public interface SkuType
    {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** The purchases this device owns: none, unless a test adds them. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean isReady = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener)
    {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context)
    {
        // The context is ignored in this stub; the real builder keeps it to reach the Play Store
        // service.
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            // A no-op here; in the real library it turns on pending-purchase support.
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener)
    {
        // Always succeeds here and never calls onBillingServiceDisconnected, unlike the real
        // client, whose connection can fail or drop.
        mainHandler.post(() -> {
            isReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    private BillingResult currentResult()
    {
        return new BillingResult(isReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener)
    {
        final BillingResult result = currentResult();
        final List<SkuDetails> skuDetailsList = isReady ? new ArrayList<SkuDetails>() : null;
        // Every non-empty sku gets details here, even one the store does not sell; the real store
        // returns only products it knows.
        for (int i = 0; isReady && i < params.skusList.size(); i++)
        {
            String sku = params.skusList.get(i);
            if (null != sku && sku.length() > 0)
                skuDetailsList.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, skuDetailsList));
    }

    /** The flow opens, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The owned purchase with the given token is acknowledged. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
    {
        for (int i = 0; i < ownedPurchases.size(); i++)
        {
            if (ownedPurchases.get(i).getPurchaseToken().equals(params.purchaseToken))
                ownedPurchases.get(i).acknowledged = true;
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener)
    {
        final BillingResult result = currentResult();
        final List<Purchase> purchases = isReady ? new ArrayList<>(ownedPurchases) : null;
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }
}
