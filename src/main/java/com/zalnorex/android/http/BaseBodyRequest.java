package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the requests that send a JSON body (BasePostRequest, BasePutRequest).
 */
public abstract class BaseBodyRequest extends BaseHttpRequest {

    public BaseBodyRequest(Context context) {
        super(context);
    }

    /**
     * Builds the JSON body sent with the request. Some subclasses read the database to build it.
     */
    protected abstract JSONObject makeBodyJson() throws JSONException, SQLException;

    /**
     * A body that cannot be built is logged and rethrown unchecked, since makeRequest cannot
     * throw checked exceptions; it then escapes execute() like any other unexpected failure.
     */
    protected byte[] makeBody() {
        try {
            // UTF-8 is named explicitly so the bytes do not depend on the device's default
            // charset.
            return makeBodyJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | SQLException e) {
            Crashlytics.logException(e);
            // Wrapping keeps the original exception as the cause for the stack trace.
            throw new RuntimeException(e);
        }
    }
}
