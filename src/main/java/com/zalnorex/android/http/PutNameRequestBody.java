package com.zalnorex.android.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder for the first and last name, set through setters; the getters let the request
 * mirror the sent names onto the local profile.
 */
public class PutNameRequestBody {
    private String firstName;
    private String lastName;

    /**
     * A name left null is missing from the body, as JSONObject.put with null drops the key; an
     * empty string is sent as is.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        return body;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
