// Stand-in for the Mixpanel analytics SDK: accepts events and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

/**
 * Event tracking that drops every event.
 */
public class MixpanelAPI {

    private static final MixpanelAPI instance = new MixpanelAPI();

    public static MixpanelAPI getInstance(Context context, String token) {
        return instance;
    }

    /**
     * Drops events Mixpanel would queue.
     */
    public void track(String eventName, JSONObject properties) {
    }

    public void flush() {
    }
}
