/*
 * Sends the request as a POST with a JSON body, which the subclass builds in makeBodyJson and
 * makeBody encodes as UTF-8.
 */
package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.elririo.httpclient.HttpResponse;

public abstract class BasePostRequest extends BaseBodyRequest {

    public BasePostRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResponse makeRequest(BusHttpClient client) {
        Crashlytics.log("makeRequest " + getClass().getName());

        // makeBody runs only here, at send time, so a body that fails to build escapes makeRequest
        // unchecked.
        return client.post(getResourceURL(), "application/json", makeBody());
    }

}
