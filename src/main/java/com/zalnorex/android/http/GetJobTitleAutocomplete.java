/*
 * Asks the title autocomplete endpoint for suggestions that match the user's text and hands back
 * the parsed list of strings; no database work is done.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJobTitleAutocomplete extends BaseGetRequest {

    private String userText;
    private List<String> jobTitleList;

    public GetJobTitleAutocomplete(Context context, String userText) {
        super(context);
        this.userText = userText;
    }

    @Override
    protected String getResourceURL() {
        try {
            // Form encoding turns spaces into plus signs, so "sales rep" is sent as q=sales+rep.
            userText = URLEncoder.encode(userText,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return "api/autocomplete/title?q=" + userText;
    }

    @Override
    protected boolean hasDbOperation() {
        // Because there is no database step, the result reaches the caller only through
        // getReturnValue.
        return false;
    }

    @Override
    protected void parseResponse(final HttpResponse httpResponse) throws JSONException, SQLException {
        String responseString = httpResponse.getBodyAsString();
        JSONObject response = new JSONObject(responseString);
        jobTitleList = JsonParser.parseAutocompleteStringList(response);
    }

    @Override
    protected Object getReturnValue() {
        // Null until parseResponse has parsed a response.
        return jobTitleList;
    }

}
