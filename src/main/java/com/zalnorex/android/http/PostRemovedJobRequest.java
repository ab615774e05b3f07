/*
 * Posts a single removed job id to the server as {"id": removedJobId}. The reply body is not
 * parsed and no database work follows.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRemovedJobRequest extends BasePostRequest {

    private String removedJobId;

    /**
     * The id is stored as given. A null id makes JSONObject.put drop the key, so the body is then
     * an empty object.
     */
    public PostRemovedJobRequest(Context context, String removedJobId) {
        super(context);
        this.removedJobId = removedJobId;
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException, SQLException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", removedJobId);
        return jsonBody;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/removed";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        //TODO - Check errors
    }
}
