/*
 * Runs the library end to end as a Unity caller would and prints each answer instead of asserting
 * it. It registers three fake share apps, shows a filtered chooser and prints its entries, then
 * prints the locale ids. It then connects billing, buys one product and restores, stepping the
 * main looper with nextFrame between polls the way a game checks once per frame. Every billing
 * answer comes from the stub, so the purchase ends in the stub's cancel.
 */
package com.bralelia.androidnatives;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part: calls the library as a game does, with its current Activity, and
 * prints what comes back. Run it with: mvn -q test -Dtest=UnityCallerExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCallerExample
{
    @Test
    public void playAsTheGame()
    {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        for (String app : new String[] {"com.twitter.android", "com.whatsapp", "com.facebook.katana"})
        {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".ShareActivity";
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }

        boolean shown = IntentHelper.shareChooserFiltered(game, "Share your score", new String[] {"twitter", "whatsapp"}, null,
                "I scored 120!", "My score", new String[] {"twitter"}, new String[] {"I scored 120! #game"}, new String[] {""});
        System.out.println("shareChooserFiltered: " + shown);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        printEntry(first);
        for (Parcelable entry : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            printEntry((Intent) entry);

        System.out.println("getRegionId: " + LocaleHelper.getRegionId() + ", getLanguageId: " + LocaleHelper.getLanguageId());

        System.out.println("initPurchaseManager: " + PurchaseHelper.initPurchaseManager(game));
        // Lets the setup answer arrive; the stub answers any query made before it as disconnected.
        nextFrame();
        System.out.println("purchaseProduct: " + PurchaseHelper.purchaseProduct(game, "remove_ads"));
        // Polls once per frame until an error appears or the status reaches 3; with the stub's
        // cancel, the error ends the loop.
        while (null == PurchaseHelper.getLastPurchaseError(game, "remove_ads") && 3 != PurchaseHelper.pollPurchaseResult(game, "remove_ads"))
            nextFrame();
        System.out.println("pollPurchaseResult: " + PurchaseHelper.pollPurchaseResult(game, "remove_ads")
                + ", getLastPurchaseError: " + PurchaseHelper.getLastPurchaseError(game, "remove_ads"));

        System.out.println("restorePurchases: " + PurchaseHelper.restorePurchases(game));
        // Frames pass while the status reads 2, and the owned list is fetched only when the final
        // status is 4.
        while (2 == PurchaseHelper.pollRestorePurhcasesResult(game))
            nextFrame();
        int restore = PurchaseHelper.pollRestorePurhcasesResult(game);
        System.out.println("pollRestorePurhcasesResult: " + restore + ", getLastRestorePurchases: '"
                + (4 == restore ? PurchaseHelper.getLastRestorePurchases(game) : "") + "'");
    }

    /** The game's next frame: the answers posted to the main looper arrive. */
    private static void nextFrame()
    {
        System.out.println("-- next frame");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printEntry(Intent entry)
    {
        // Missing extras print as "null".
        System.out.println("  " + entry.getComponent().getPackageName() + ": '" + entry.getStringExtra(Intent.EXTRA_SUBJECT)
                + "', '" + entry.getStringExtra(Intent.EXTRA_TEXT) + "'");
    }
}
