/*
 * Checks that LocaleHelper's region and language ids follow Locale.getDefault(), and restores the
 * JVM-wide default afterwards so other tests keep theirs.
 */
package com.bralelia.androidnatives;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LocaleHelperTest
{
    /**
     * Captured as each test instance is made, before the test changes the default.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale()
    {
        Locale.setDefault(saved);
    }

    @Test
    public void followsTheDefaultLocale()
    {
        Locale.setDefault(new Locale("fr", "CA"));
        assertEquals("CA", LocaleHelper.getRegionId());
        assertEquals("fr", LocaleHelper.getLanguageId());
    }
}
