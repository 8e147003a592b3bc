/*
 * Wraps the Google Play Billing client behind static methods around one shared instance.
 * initPurchaseManager must run first; until then every other call returns 0 or null. A purchase
 * starts with purchaseProduct, which looks up the product's details and launches the billing flow;
 * the outcome arrives in the purchases-updated listener, which fills lastPurchase or
 * lastPurchaseError. The caller polls pollPurchaseResult and then reads getLastPurchaseResult or
 * getLastPurchaseError. Restoring follows the same start, poll and read pattern, with
 * queryPurchasesAsync storing the owned SKUs in lastRestorePurchaseList.
 */
package com.bralelia.androidnatives;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper
{
    /**
     * Set once by initPurchaseManager and read by every static method; billing callbacks also
     * write results through it.
     */
    public static PurchaseHelper instance;

    private BillingClient billingClient;
    private BillingClientStateListener billingClientStateListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Becomes true when setup finishes with an OK code and false when the service disconnects.
     */
    private boolean isConnected = false;

    /**
     * Raised by purchaseProduct; pollPurchaseResult answers 0 while it is false.
     */
    private boolean isPurchaseInProgress = false;
    /**
     * First purchase from the latest OK update; pollPurchaseResult reports 3 once it is set.
     */
    private Purchase lastPurchase = null;
    /**
     * Filled when the SKU lookup fails or a purchase update comes back with a non-OK code.
     */
    private String lastPurchaseError = null;

    private boolean isRestoreInProgress = false;
    private List<String> lastRestorePurchaseList = null;
    private String lastRestorePurchaseError = null;

    public static boolean initPurchaseManager(final Activity activity)
    {
        Log.v("Unity", "initPurchaseManager");
        // Repeated calls keep the existing instance and client and report success without
        // reconnecting.
        if (null != instance)
            return true;

        // Assigned before initImpl, so the listeners that write through instance find it set.
        instance = new PurchaseHelper();
        return instance.initImpl(activity);
    }

    public static int purchaseProduct(final Activity activity, String product_id)
    {
        if (null == instance) {
            Log.v("Unity", "!instance");
            return 0;
        }

        // Clearing the previous outcome first keeps a poll from reporting the earlier purchase as
        // this one's result.
        instance.lastPurchaseError = null;
        instance.lastPurchase = null;
        instance.isPurchaseInProgress = true;

        List<String> skuList = new ArrayList<>();
        skuList.add(product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP limits the lookup to one-time products.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        instance.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (null != skuDetailsList) {
                            Log.v("Unity", "skuDetailsList=" + skuDetailsList.toString());
                            // An empty list means the store knows no product with this id, so an
                            // error is recorded and no flow is launched.
                            if (skuDetailsList.size() == 0) {
                                Log.v("Unity", "skuDetailsList=EMPTY, no valid SKUs found in store!");
                                instance.lastPurchaseError = "Failed to get SKU";
                                return;
                            }

                            // Only one id was requested, so the first entry is the product to buy.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();

                            // The returned code is only logged; the purchase outcome reaches
                            // purchasesUpdatedListener instead.
                            BillingResult result = instance.billingClient.launchBillingFlow(activity, flowParams);

                            Log.v("Unity", "launchBillingFlow() responseCode==" + result.getResponseCode());
                        }
                        else {
                            Log.v("Unity", "skuDetailsList=NULL");
                            instance.lastPurchaseError = "Failed to get SKU";
                        }
                    }

                });
        // Returns 1 as soon as the lookup is queued, before any result exists.
        return 1;
    }

    public static int pollPurchaseResult(final Activity activity, String product_id)
    {
        if (null == instance) {
            Log.v("Unity", "!instance");
            return 0;
        }
        // 0 means no purchase has been started since the last init.
        if (!instance.isPurchaseInProgress)
            return 0;

        // Finished with error
        if (null != instance.lastPurchaseError)
            return 2;

        // Purchase received
        if (null != instance.lastPurchase)
            return 3;

        // Not finished yet
        return 2;
    }

    /**
     * Returns the purchase's original JSON, or null until a purchase has arrived.
     */
    public static String getLastPurchaseResult(final Activity activity, String product_id)
    {
        if (null == instance) {
            Log.v("Unity", "!instance");
            return null;
        }
        if (null == instance.lastPurchase)
            return null;

        return instance.lastPurchase.getOriginalJson();
    }
    /**
     * Null while no error is recorded; otherwise the text set by the SKU lookup or by a failed
     * purchase update.
     */
    public static String getLastPurchaseError(final Activity activity, String product_id)
    {
        if (null == instance) {
            Log.v("Unity", "!instance");
            return null;
        }

        return instance.lastPurchaseError;
    }
    /**
     * Consuming is not performed here; callers always get 0.
     */
    public static int consumeProduct(final Activity activity, String product_id)
    {
        // Do nothing for default Android implementation
        return 0;
    }
    // Restore
    public static int restorePurchases(final Activity activity)
    {
        if (null == instance) {
            Log.v("Unity", "!instance");
            return 0;
        }

        Log.v("Unity", "restorePurchases");

        // Clearing the list and the error keeps polls at 2 until the callback stores a new result.
        instance.isRestoreInProgress = true;
        instance.lastRestorePurchaseList = null;
        instance.lastRestorePurchaseError = null;

        // INAPP returns the one-time products the account currently owns.
        instance.billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchasesList) {

                        // Any non-OK code leaves the list null and sets the error, so the poll
                        // reports 5.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<String> restoreList = new ArrayList<>();

                            // Every purchase's SKUs are flattened in order; for example, purchases
                            // with [x] and [y, z] give [x, y, z].
                            for (int i = 0; i < purchasesList.size(); i++)
                            {
                                List<String> skus = purchasesList.get(i).getSkus();
                                for (int j = 0; j < skus.size(); j++)
                                    restoreList.add(skus.get(j));
                            }

                            instance.lastRestorePurchaseList = restoreList;
                        }
                        else {
                            instance.lastRestorePurchaseError = "Failed to restore";
                        }
                    }
                });

        return 1;
    }

    // Poll results
    public static int pollRestorePurhcasesResult(final Activity activity)
    {
        Log.v("Unity", "pollRestorePurhcasesResult");

        if (null == instance) {
            Log.v("Unity", "!instance");
            return 0;
        }
        // 0 means no restore has been started.
        if (!instance.isRestoreInProgress)
            return 0;

        // Finished with error
        if (null != instance.lastRestorePurchaseError)
            return 5;

        // Finished without error
        if (null != instance.lastRestorePurchaseList)
            return 4;

        // 2 means the query has not answered yet.
        return 2;
    }

    public static String getLastRestorePurchases(final Activity activity)
    {
        Log.v("Unity", "getLastRestorePurchases");
        if (null == instance) {
            Log.v("Unity", "!instance");
            return null;
        }

        // Joins the SKUs with commas and no spaces; for example, [x, y] gives "x,y", and an empty
        // list gives "".
        StringBuffer sku_list = new StringBuffer();
        for (int i = 0; i < instance.lastRestorePurchaseList.size(); i++)
        {
            if (sku_list.length() > 0)
                sku_list.append(",");

            sku_list.append(instance.lastRestorePurchaseList.get(i));
        }

        return sku_list.toString();
    }

    /**
     * Builds the update listener first, because the client is created with it, then starts the
     * asynchronous connection and returns true without waiting for setup.
     */
    public boolean initImpl(Activity activity)
    {
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.v("Unity", "onPurchasesUpdated" + billingResult.getResponseCode());

                int responseCode = billingResult.getResponseCode();
                // Only the first purchase in the update is kept; an OK code with an empty list
                // takes the error branch.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                    lastPurchase = purchases.get(0);
                    // Purchases that are not yet in the PURCHASED state are stored but not
                    // acknowledged.
                    if (lastPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!lastPurchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(lastPurchase.getPurchaseToken())
                                            .build();
                            // The acknowledgement result is only logged and does not change
                            // lastPurchase or lastPurchaseError.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            Log.v("Unity", "onAcknowledgePurchaseResponse " + billingResult.getResponseCode());
                                        }
                                    });
                            Log.v("Unity", "onPurchasesUpdated() purchase ack");
                        }
                        else {
                            Log.v("Unity", "onPurchasesUpdated() purchase already acked");
                        }
                    }
                }
                else {
                    // Any non-OK code, such as a cancelled flow, ends here; a poll then returns 2
                    // with this text set as the error.
                    instance.lastPurchaseError =  "Failed with response code " + billingResult.getResponseCode();
                }
            }
        };

        // enablePendingPurchases lets the client report purchases that are paid later, which
        // arrive here with a pending state.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.v("Unity", "onBillingSetupFinished " + billingResult.getResponseCode());

                // Codes other than OK leave isConnected unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    isConnected = true;
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v("Unity", "onBillingServiceDisconnected");
                isConnected = false;
            }
        };

        // Setup runs asynchronously and reports through billingClientStateListener.
        billingClient.startConnection(billingClientStateListener);
        return true;
    }
}
