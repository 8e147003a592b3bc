package com.bralelia.androidnatives;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a share chooser limited to selected packages, where each entry can carry its own subject
 * and text.
 */
public class IntentHelper 
{
    // Statics
    static boolean containsStr(String src, String[] list)
    {
        // A null list matches nothing. src must not be null.
        if (null == list)
            return false;

        for (int j = 0; j < list.length; j++)
        {
            // This is a substring match, so "mail" matches any package name containing it. The
            // first hit ends the search.
            if(src.contains(list[j]))
                return true;
        }

        return false;
    }

    /**
     * activityMessageToItem and activitySubjectToItem are read by the index of activityKeys, so
     * both must be at least as long. Returns false when there is no activity or no package passes
     * the filter, and true once the chooser is started.
     */
    public static boolean shareChooserFiltered(Activity mainActivity, String title, String[] filter, String[] excludeFilter, String defaultMessage, String defaultSubject,
                                               String[] activityKeys, String[] activityMessageToItem, String[] activitySubjectToItem)
    {
        if (null == mainActivity)
        {
            Log.d("Unity", "!mainUnityActivity");
            return false;
        }

        // activityMessageToItem must not be null, because its length is read here.
        Log.d("Unity", "shareChooser: '" + defaultMessage + "', '" + defaultSubject + "', " + activityMessageToItem.length);

        // custom filtered chooser dialog

        // init a basic sharing intent
        Intent base = new Intent(Intent.ACTION_SEND);
        base.setType("text/plain");

        // load up activities from the package service for this type of intent
        PackageManager packageManager = mainActivity.getPackageManager();
        // Only activities that accept ACTION_SEND with text/plain are offered.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(base, 0);

        // list of the intents for our new filtered chooser dialog
        List<LabeledIntent> extraIntentList = new ArrayList<LabeledIntent>();

        // go through the packages
        for (int i = 0; i < activities.size(); i++)
        {
            ResolveInfo info = activities.get(i);
            if (null == info)
                continue;

            // do we have a package name
            String packageName = info.activityInfo.packageName;
            if (null == packageName)
                continue;

            // check if the item is on our list
            Log.d("Unity", "packageName[" + i + "]: " + packageName);

            // With neither list given this stays false, so nothing is added and the method
            // returns false.
            boolean containsStr = false;
            // Include list
            if (null != filter && 0 < filter.length)
            {
                // do we have a match with our list
                for (int j = 0; j < filter.length; j++)
                {
                    if(packageName.contains(filter[j]))
                    {
                        containsStr = true;
                        Log.d("Unity", "\tInclude[" + i + "]: " + packageName);
                        break;
                    }
                }
            }
            // Exclude list: keep everything that does not match
            else if (null != excludeFilter && 0 < excludeFilter.length)
            {
                containsStr = true;
                for (int j = 0; j < excludeFilter.length; j++)
                {
                    if(packageName.contains(excludeFilter[j]))
                    {
                        containsStr = false;
                        Log.d("Unity", "\tExclude[" + i + "]: " + packageName);
                        break;
                    }
                }
            }

            // If we have a match with our package list then add this intent to the new filtered chooser dialog
            if (containsStr && null != info.activityInfo)
            {
                // Overwrite per-activity settings if defined
                String shareMessage = defaultMessage;
                String shareSubject = defaultSubject;

                // The first key that is a substring of the package name wins. Null or empty
                // overrides keep the defaults.
                for (int j = 0; j < activityKeys.length; j++)
                {
                    if(packageName.contains(activityKeys[j]))
                    {
                        if (null != activityMessageToItem[j] && activityMessageToItem[j].length() > 0)
                            shareMessage = activityMessageToItem[j];
                        if (null != activitySubjectToItem[j] && activitySubjectToItem[j].length() > 0)
                            shareSubject = activitySubjectToItem[j];
                        break;
                    }
                }

                Log.d("Unity", "shareMessage '" + shareMessage +"', shareSubject '" + shareSubject + "'");

                // populate key fields
                Intent itemActivity = new Intent();
                // The explicit component makes the chooser entry open exactly this activity, with
                // no further resolving.
                itemActivity.setComponent(new ComponentName(packageName, info.activityInfo.name));
                itemActivity.setAction(Intent.ACTION_SEND);
                itemActivity.setType("text/plain");
                if (shareSubject != null)
                    itemActivity.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                if (shareMessage != null)
                    itemActivity.putExtra(Intent.EXTRA_TEXT, shareMessage);

                // add to our list
                LabeledIntent labeledIntent = new LabeledIntent(itemActivity, packageName, info.loadLabel(mainActivity.getPackageManager()), info.icon);
                extraIntentList.add(labeledIntent);
            }
        }

        // do we have anything to show?
        if (extraIntentList.size() == 0)
        {
            Log.d("Unity", "extraIntentList == 0");
            return false;
        }

        // start the chooser with the first element, the rest go in as initial intents
        Intent chooser = Intent.createChooser(extraIntentList.remove(0), title);

        // The chooser needs one primary intent, so the first match was taken off the list above.
        // The rest become initial intents in the order queryIntentActivities returned them.
        final LabeledIntent[] extraIntents = extraIntentList.toArray(new LabeledIntent[extraIntentList.size()]);

        // fix up the dialog
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // start
        mainActivity.startActivity(chooser);

        return true;
    }
}
