package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.elririo.httpclient.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePostRequest extends BaseHttpRequest {

    public BasePostRequest(Context context) {
        super(context);
    }

    /**
     * Builds the JSON body sent with the POST. Some subclasses read the database to build it.
     */
    protected abstract JSONObject makeBodyJson() throws JSONException, SQLException;

    /**
     * A body that cannot be built is logged and rethrown unchecked, since makeRequest cannot
     * throw checked exceptions; it then escapes execute() like any other unexpected failure.
     */
    @Override
    protected HttpResponse makeRequest(BusHttpClient client) {
        Crashlytics.log("makeRequest " + getClass().getName());

        byte[] body;
        try {
            body = makeBodyJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | SQLException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }

        HttpResponse response = client.post(getResourceURL(), "application/json", body);

        return response;
    }

}
