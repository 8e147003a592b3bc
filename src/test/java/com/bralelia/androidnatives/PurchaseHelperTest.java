/*
 * Drives PurchaseHelper's static, poll-based purchase and restore calls against the billing stub,
 * which posts every answer to the main looper. nextFrame idles that looper so answers arrive as
 * they would a frame later in a game. The helper keeps one static instance and the stub keeps a
 * static list of owned purchases, so reset clears both after each test. Each test starts a call,
 * polls its status code, then fetches the result or error string.
 */
package com.bralelia.androidnatives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest
{
    private Activity activity;

    @Before
    public void startGame()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void reset()
    {
        PurchaseHelper.instance = null;
        BillingClient.ownedPurchases.clear();
    }

    /** Lets the stand-in's answers arrive, as a frame later in the game. */
    private static void nextFrame()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect()
    {
        // Setup is answered only on the looper, so the idle is needed before calls that must see a
        // ready client; restoreBeforeSetupFailsAndItsRetrySucceeds leaves it out to get the
        // disconnected answer.
        assertTrue(PurchaseHelper.initPurchaseManager(activity));
        nextFrame();
    }

    @Test
    public void unpaidPurchaseEndsWithTheCancelError()
    {
        connect();
        assertEquals(1, PurchaseHelper.purchaseProduct(activity, "gold"));
        assertEquals(2, PurchaseHelper.pollPurchaseResult(activity, "gold"));
        nextFrame();

        // The stub's flow ends in USER_CANCELED (1). The status still reads 2, the error carries
        // that code, and no result is stored.
        assertEquals(2, PurchaseHelper.pollPurchaseResult(activity, "gold"));
        assertEquals("Failed with response code 1", PurchaseHelper.getLastPurchaseError(activity, "gold"));
        assertNull(PurchaseHelper.getLastPurchaseResult(activity, "gold"));
    }

    @Test
    public void unknownProductFailsThePurchaseNotTheRestore()
    {
        connect();
        PurchaseHelper.restorePurchases(activity);
        // The stub returns details only for non-empty skus, so "" gets none and the purchase
        // fails. The restore started before it, answered in the same frame, still ends in 4.
        PurchaseHelper.purchaseProduct(activity, "");
        nextFrame();

        assertEquals("Failed to get SKU", PurchaseHelper.getLastPurchaseError(activity, ""));
        assertEquals(4, PurchaseHelper.pollRestorePurhcasesResult(activity));
    }

    @Test
    public void paidPurchaseIsReportedAcknowledgedAndClearedByTheNext() throws Exception
    {
        connect();
        String json = "{\"productIds\":[\"gold\"],\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":false}";
        Purchase purchase = new Purchase(json, "");
        BillingClient.ownedPurchases.add(purchase);
        // The stub's flow always cancels, so a paid outcome is delivered by calling the helper's
        // own listener, read by reflection, with OK and the purchase.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(PurchaseHelper.instance, "purchasesUpdatedListener");

        PurchaseHelper.purchaseProduct(activity, "gold");
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));

        assertEquals(3, PurchaseHelper.pollPurchaseResult(activity, "gold"));
        assertEquals(json, PurchaseHelper.getLastPurchaseResult(activity, "gold"));
        // Becomes true without a frame, because the stub marks the owned purchase at once.
        assertTrue(purchase.isAcknowledged());

        PurchaseHelper.purchaseProduct(activity, "silver");
        // A new purchase resets the status and drops the previous result.
        assertEquals(2, PurchaseHelper.pollPurchaseResult(activity, "silver"));
        assertNull(PurchaseHelper.getLastPurchaseResult(activity, "silver"));
    }

    @Test
    public void restoreBeforeSetupFailsAndItsRetrySucceeds()
    {
        assertTrue(PurchaseHelper.initPurchaseManager(activity));
        // Restore is asked before the setup answer arrives, so the stub answers disconnected and
        // the poll gives 5.
        assertEquals(1, PurchaseHelper.restorePurchases(activity));
        nextFrame();
        assertEquals(5, PurchaseHelper.pollRestorePurhcasesResult(activity));

        PurchaseHelper.restorePurchases(activity);
        assertEquals(2, PurchaseHelper.pollRestorePurhcasesResult(activity));
        nextFrame();
        assertEquals(4, PurchaseHelper.pollRestorePurhcasesResult(activity));
        // With no owned purchases the list is an empty string, not null.
        assertEquals("", PurchaseHelper.getLastRestorePurchases(activity));
    }

    @Test
    public void restoreListsEveryOwnedSkuInOrder() throws Exception
    {
        BillingClient.ownedPurchases.add(new Purchase("{\"productIds\":[\"a\",\"b\"],\"purchaseToken\":\"t1\"}", ""));
        BillingClient.ownedPurchases.add(new Purchase("{\"productIds\":[\"c\"],\"purchaseToken\":\"t2\"}", ""));
        connect();
        PurchaseHelper.restorePurchases(activity);
        nextFrame();

        assertEquals(4, PurchaseHelper.pollRestorePurhcasesResult(activity));
        // Skus are joined with commas in purchase order, then in each purchase's productIds order.
        assertEquals("a,b,c", PurchaseHelper.getLastRestorePurchases(activity));
    }

    @Test
    public void noInstanceAnswersZeroAndNull()
    {
        // Without initPurchaseManager every call answers 0 or null instead of throwing.
        assertEquals(0, PurchaseHelper.purchaseProduct(activity, "gold"));
        assertEquals(0, PurchaseHelper.pollPurchaseResult(activity, "gold"));
        assertNull(PurchaseHelper.getLastPurchaseResult(activity, "gold"));
        assertNull(PurchaseHelper.getLastPurchaseError(activity, "gold"));
        assertEquals(0, PurchaseHelper.restorePurchases(activity));
        assertEquals(0, PurchaseHelper.pollRestorePurhcasesResult(activity));
    }
}
