/*
 * Posts a single liked job id to the server as {"id": likedJobId}. The reply body is not parsed
 * and no database work follows.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLikedJobRequest extends BasePostRequest {

    private String likedJobId;

    /**
     * The id is stored as given. A null id makes JSONObject.put drop the key, so the body is then
     * an empty object.
     */
    public PostLikedJobRequest(Context context, String likedJobId) {
        super(context);
        this.likedJobId = likedJobId;
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException, SQLException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", likedJobId);
        return jsonBody;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/liked";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        //TODO - Check errors
    }
}
