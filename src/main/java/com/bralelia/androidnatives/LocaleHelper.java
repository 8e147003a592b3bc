/*
 * Reports the default locale's country and language codes, falling back to "GB" and "en" when no
 * default locale is present.
 */
package com.bralelia.androidnatives;

import java.util.Locale;

public class LocaleHelper 
{
    public static String getRegionId()
    {
        if (null == Locale.getDefault())
            return "GB";

        return Locale.getDefault().getCountry();
    }

    public static String getLanguageId()
    {
        if (null == Locale.getDefault())
            return "en";

        return Locale.getDefault().getLanguage();
    }
}
