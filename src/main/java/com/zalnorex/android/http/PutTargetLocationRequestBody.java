/*
 * Mutable holder for a target zip code and radius. It is filled through setters and written as
 * {"zipCode": ..., "radius": ...}, and the getters hand the same values to the request for the
 * local save.
 */
package com.zalnorex.android.http;

import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetLocationRequestBody {

    private String targetZipCode;
    /**
     * Stays 0 if setTargetRadius is never called, and that 0 is what gets sent.
     */
    private int targetRadius;

    public JSONObject toJSON() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("zipCode", targetZipCode);
        body.put("radius", targetRadius);
        return body;
    }

    public void setTargetLocation(String targetZipCode) {
        this.targetZipCode = targetZipCode;
    }

    public void setTargetRadius(int targetRadius) {
        this.targetRadius = targetRadius;
    }

    public String getTargetLocation() {
        return targetZipCode;
    }

    public int getTargetRadius() {
        return targetRadius;
    }
}
