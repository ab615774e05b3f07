/*
 * Logs in by posting the email and password as form parameters to the authenticate resource. It
 * then stores the token from the reply in shared preferences and sets the email as the Crashlytics
 * user. Unlike the JSON-body requests here, it extends BaseHttpRequest and builds the call itself
 * in makeRequest.
 */
package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.elririo.httpclient.HttpResponse;
import com.elririo.httpclient.ParameterMap;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLoginRequest extends BaseHttpRequest {

    private AuthenticationCredentials credentials;

    public PostLoginRequest(Context context, AuthenticationCredentials credentials) {
        super(context);
        this.credentials = credentials;
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }

    /**
     * Sends a ParameterMap instead of a JSON body, to the same path that getResourceURL returns.
     */
    @Override
    protected HttpResponse makeRequest(BusHttpClient busHttpClient) {

        ParameterMap paramMap = new ParameterMap();
        paramMap.put("email", credentials.getEmail());
        paramMap.put("password", credentials.getPassword());

        return busHttpClient.post(getResourceURL(), paramMap);
    }

    @Override
    protected String getResourceURL() {
        return "authenticate";
    }

    /**
     * The reply must be a JSON object with a string "token". A blank body or a missing token
     * throws JSONException before anything is stored, and the Crashlytics email is then not set
     * either.
     */
    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        String responseString = response.getBodyAsString();

        String token = new JSONObject(responseString).getString("token");
        SharedPreferencesUtils.setAuthorizationToken(context, token);

        Crashlytics.setUserEmail(credentials.getEmail());
    }
}
