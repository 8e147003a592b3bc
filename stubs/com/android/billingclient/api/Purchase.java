/*
 * Stand-in for Google Play Billing, which is not served here. The real library takes its place
 * in a Unity build.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the store hands it over: its fields are read from the JSON it was made from.
 */
public class Purchase
{
    public interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final String purchaseToken;
    private final int purchaseState;
    private final List<String> skus = new ArrayList<>();
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException
    {
        originalJson = json;
        JSONObject object = new JSONObject(json);
        purchaseToken = object.optString("purchaseToken");
        purchaseState = object.optInt("purchaseState");
        acknowledged = object.optBoolean("acknowledged");
        // Only a productIds array is read here; the real class also takes a single productId
        // field.
        JSONArray productIds = object.optJSONArray("productIds");
        for (int i = 0; null != productIds && i < productIds.length(); i++)
            skus.add(productIds.getString(i));
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public List<String> getSkus()
    {
        return skus;
    }
}
