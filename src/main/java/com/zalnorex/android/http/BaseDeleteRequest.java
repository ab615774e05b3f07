/*
 * Base for requests sent as HTTP DELETE to the subclass's getResourceURL, where success writes
 * nothing to the local database.
 */
package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.elririo.httpclient.HttpResponse;

public abstract class BaseDeleteRequest extends BaseHttpRequest {

    public BaseDeleteRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResponse makeRequest(BusHttpClient client) {
        Crashlytics.log("makeRequest " + getClass().getName());

        return client.delete(getResourceURL(), null);
    }

    /**
     * False, so execute skips the transaction, and only parseResponse and makeAssociatedRequests
     * run after a 200 or 204.
     */
    @Override
    protected boolean hasDbOperation() {
        return false;
    }

}
