/*
 * Sends the jobseeker's highest degree with a PUT, taking the JSON from a
 * PutHighestDegreeRequestBody. hasDbOperation returns false, so nothing is stored locally.
 */
package com.zalnorex.android.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PutHighestDegreeRequest extends BasePutRequest {

    private PutHighestDegreeRequestBody requestBody;

    public PutHighestDegreeRequest(Context context, PutHighestDegreeRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    /**
     * Delegates entirely to the body object, so a null requestBody fails here with a
     * NullPointerException.
     */
    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        return requestBody.toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careerhistory/highestdegree";
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }
}
