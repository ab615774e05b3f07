/*
 * Sends a password change as a PUT whose JSON comes from a PutAccountPasswordRequestBody. It then
 * saves the token in the reply as the new authorization token. No database work follows.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutAccountPasswordRequest extends BasePutRequest {

    private PutAccountPasswordRequestBody requestBody;

    public PutAccountPasswordRequest(Context context, PutAccountPasswordRequestBody requestBody) {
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
        return "api/me/account/password";
    }

    /**
     * A reply without a string "token" throws JSONException and leaves the old token stored.
     */
    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        String token = new JSONObject(response.getBodyAsString()).getString("token");
        SharedPreferencesUtils.setAuthorizationToken(context, token);
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }
}
