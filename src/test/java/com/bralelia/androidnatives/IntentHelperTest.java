/*
 * Checks IntentHelper.shareChooserFiltered against four fake share apps that installShareApps
 * registers with Robolectric's package manager for a text/plain ACTION_SEND. Each test calls the
 * helper with include or exclude fragments and per-app overrides. chooserEntries then reads back
 * the chooser the activity started, turning its main intent and its initial intents into
 * "component|subject|text" strings in chooser order. A call with nothing to offer must return
 * false and start nothing.
 */
package com.bralelia.androidnatives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest
{
    /**
     * Empty list for unused arguments; an empty include list offers nothing, while a null one
     * offers every app that is not excluded.
     */
    private static final String[] NONE = new String[0];
    private Activity activity;

    @Before
    public void installShareApps()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The expected entries follow this registration order: in the include test twitter comes
        // before whatsapp, although the include list names whatsapp first.
        for (String packageName : new String[] {"com.twitter.android", "com.google.android.gm", "com.whatsapp", "com.example.notes"})
        {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            // The class starts with its package name, so the component flattens to the short form
            // "com.twitter.android/.Share".
            info.activityInfo.name = packageName + ".Share";
            info.nonLocalizedLabel = packageName;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    /** The chooser's entries in order, each as "component|subject|text". */
    private List<String> chooserEntries()
    {
        // Consumes the started intent, so each test can read the chooser only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Parcelable> items = new ArrayList<>();
        items.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // The main intent is the first entry. Arrays.asList needs EXTRA_INITIAL_INTENTS to be
        // present, even if empty, or it throws on the null array.
        items.addAll(Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        List<String> entries = new ArrayList<>();
        for (Parcelable item : items)
        {
            Intent intent = (Intent) item;
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            entries.add(intent.getComponent().flattenToShortString() + "|" + intent.getStringExtra(Intent.EXTRA_SUBJECT)
                    + "|" + intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        return entries;
    }

    @Test
    public void includeListOffersMatchesInOrderWithTheirOverrides()
    {
        // Overrides pair by index with the fragments in the seventh argument. twitter gets the
        // text "tweet" and keeps the default subject for its null. whatsapp keeps the default text
        // for its "" and gets the subject "chat".
        assertTrue(IntentHelper.shareChooserFiltered(activity, "Share", new String[] {"whatsapp", "twitter"}, null,
                "text", "subject", new String[] {"twitter", "whatsapp"}, new String[] {"tweet", ""}, new String[] {null, "chat"}));

        assertEquals(Arrays.asList("com.twitter.android/.Share|subject|tweet", "com.whatsapp/.Share|chat|text"),
                chooserEntries());
    }

    @Test
    public void excludeListOffersAllButTheExcluded()
    {
        // Fragments match part of a package name: "twitter" and "notes" drop com.twitter.android
        // and com.example.notes, leaving com.google.android.gm and com.whatsapp.
        assertTrue(IntentHelper.shareChooserFiltered(activity, "Share", null, new String[] {"twitter", "notes"},
                "text", "subject", NONE, NONE, NONE));

        assertEquals(Arrays.asList("com.google.android.gm/.Share|subject|text", "com.whatsapp/.Share|subject|text"),
                chooserEntries());
    }

    @Test
    public void nothingToOfferStartsNoChooser()
    {
        assertFalse(IntentHelper.shareChooserFiltered(activity, "Share", new String[] {"facebook"}, null,
                "text", "subject", NONE, NONE, NONE));
        assertFalse(IntentHelper.shareChooserFiltered(activity, "Share", NONE, null,
                "text", "subject", NONE, NONE, NONE));
        // A null activity is refused before anything is started.
        assertFalse(IntentHelper.shareChooserFiltered(null, "Share", new String[] {"twitter"}, null,
                "text", "subject", NONE, NONE, NONE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
