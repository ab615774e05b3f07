// Stand-in for the Kochava install tracking SDK: tracks nothing.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;

/**
 * Install tracker that does nothing.
 */
public class Feature {

    /**
     * Sends no install event, unlike Kochava.
     */
    public Feature(Context context, HashMap<String, Object> datamap) {
    }
}
