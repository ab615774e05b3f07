/*
 * Wraps a chosen EducationDegree and turns only its id into a JSON object of the form {"id": n},
 * which is the body for a highest-degree update.
 */
package com.zalnorex.android.http;

import com.zalnorex.android.database.staticdata.EducationDegree;

import org.json.JSONException;
import org.json.JSONObject;

public class PutHighestDegreeRequestBody {
    private EducationDegree educationDegree;

    public PutHighestDegreeRequestBody(EducationDegree educationDegree) {
        this.educationDegree = educationDegree;
    }

    public JSONObject toJSON()
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", educationDegree.getId());
        return body;
    }
}
