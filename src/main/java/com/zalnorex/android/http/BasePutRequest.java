package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * Base of the requests that send their JSON body with HTTP PUT.
 */
public abstract class BasePutRequest extends BaseBodyRequest {

    public BasePutRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResponse makeRequest(BusHttpClient client) {
        Crashlytics.log("makeRequest " + getClass().getName());

        // The body is built before put is called; if building throws, nothing is sent.
        return client.put(getResourceURL(), "application/json", makeBody());
    }

    /**
     * Most updates need nothing from the response body, which may be empty; subclasses that read
     * it (e.g. a returned token) override this.
     */
    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        // default -- do nothing
    }

}
