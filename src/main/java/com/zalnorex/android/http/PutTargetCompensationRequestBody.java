/*
 * Writes the id of one Compensation into a JSON object {"id": n}. Because getId is called inside
 * toJSON, a null compensation only fails when toJSON runs, not at construction.
 */
package com.zalnorex.android.http;

import com.zalnorex.android.database.staticdata.Compensation;

import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetCompensationRequestBody {

    private Compensation compensation;

    public PutTargetCompensationRequestBody(Compensation compensation) {
        this.compensation = compensation;
    }

    public JSONObject toJSON()
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", compensation.getId());
        return body;
    }
}
