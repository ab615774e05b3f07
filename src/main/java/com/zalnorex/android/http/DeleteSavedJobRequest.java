/*
 * Removes one saved job on the server by sending DELETE to its path; nothing is parsed or stored
 * locally.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;

public class DeleteSavedJobRequest extends BaseDeleteRequest {
    private String unsaveJobId;

    public DeleteSavedJobRequest(Context context, String jobToUnsave) {
        super(context);
        unsaveJobId = jobToUnsave;
    }

    @Override
    protected String getResourceURL() {
        // The id is appended as given, without encoding, so "42" gives "api/me/jobs/saved/42".
        return "api/me/jobs/saved/" + unsaveJobId;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        // NOOP
    }

}
