package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.elririo.httpclient.HttpResponse;

/**
 * Base of the requests that read a resource with HTTP GET.
 */
public abstract class BaseGetRequest extends BaseHttpRequest {

    /**
     * Gets send no body, so subclasses supply the resource URL and handle the response.
     */
    public BaseGetRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResponse makeRequest(BusHttpClient client) {
        // Breadcrumb naming the concrete request, so a crash report shows which call was running.
        Crashlytics.log("makeRequest " + getClass().getName());

        // The null argument means no separate parameters; any query is already part of the
        // resource URL.
        return client.get(getResourceURL(), null);
    }

}
