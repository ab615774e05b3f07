/*
 * Checks how ErrorMessageLookup maps codes to messages, including the fallback for unknown codes.
 * Also checks the one-day rule of SharedPreferencesUtils.shouldLoadStaticData, with the stored
 * load time set directly by the test.
 */
package com.zalnorex.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnorex.android.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages shown for the API's error codes, and when the static data is due for a reload.
 */
public class ErrorAndPreferencesRulesTest extends AppTestCase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Test
    public void knownCodesGiveTheirMessagesAndUnknownOnesTheGenericOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("This email address is already in use.",
                ErrorMessageLookup.lookupErrorMessageForErrorCode(context, "account.exists"));
        assertEquals("An error occurred.", ErrorMessageLookup.lookupErrorMessageForErrorCode(context, "no.such.code"));
        // The array form maps each code in order and falls back to the generic message per
        // element.
        assertArrayEquals(new String[] {"Please enter a job title.", "An error occurred."},
                ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,
                        new String[] {"targetTitle.required", "no.such.code"}));
    }

    @Test
    public void staticDataIsDueWhenNeverLoadedOrLoadedOverADayAgo() {
        Context context = RuntimeEnvironment.getApplication();
        // Expects that no load time is stored at the start of the test.
        assertTrue(SharedPreferencesUtils.shouldLoadStaticData(context));

        SharedPreferencesUtils.updateStaticDataTime(context);
        assertFalse(SharedPreferencesUtils.shouldLoadStaticData(context));

        // One minute on either side of the day keeps both checks clear of the exact boundary and
        // of the time the test itself takes.
        setLastLoad(context, System.currentTimeMillis() - DAY + 60000L);
        assertFalse(SharedPreferencesUtils.shouldLoadStaticData(context));
        setLastLoad(context, System.currentTimeMillis() - DAY - 60000L);
        assertTrue(SharedPreferencesUtils.shouldLoadStaticData(context));
    }

    private static void setLastLoad(Context context, long time) {
        // Writes the preferences file and key that the test expects SharedPreferencesUtils to
        // read; commit() writes synchronously, so the next check sees the value.
        context.getSharedPreferences("ZALNOREX_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putLong("LAST_STATIC_DATA_LOAD", time).commit();
    }
}
