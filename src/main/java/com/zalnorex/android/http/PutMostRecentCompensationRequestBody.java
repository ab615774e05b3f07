/*
 * Holds one Compensation and writes only its id as {"id": n} for the request body. It also returns
 * the same object, so the request can save it locally after the PUT.
 */
package com.zalnorex.android.http;

import com.zalnorex.android.database.staticdata.Compensation;

import org.json.JSONException;
import org.json.JSONObject;

public class PutMostRecentCompensationRequestBody {
    private Compensation compensation;

    public PutMostRecentCompensationRequestBody(Compensation compensation) {
        this.compensation = compensation;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", compensation.getId());
        return body;
    }

    public Compensation getCompensation() {
        return compensation;
    }
}
