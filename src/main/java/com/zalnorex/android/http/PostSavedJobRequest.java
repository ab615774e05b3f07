/*
 * Posts a single saved job id to the server as {"id": savedJobId}. The reply body is not parsed
 * and no database work follows.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSavedJobRequest extends BasePostRequest {

    private String savedJobId;

    /**
     * The id is stored as given. A null id makes JSONObject.put drop the key, so the body is then
     * an empty object.
     */
    public PostSavedJobRequest(Context context, String savedJobId) {
        super(context);
        this.savedJobId = savedJobId;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/saved";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        //TODO - Check errors
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException, SQLException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", savedJobId);
        return jsonBody;
    }
}
