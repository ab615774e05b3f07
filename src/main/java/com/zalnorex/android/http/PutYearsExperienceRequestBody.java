/*
 * Holds one WorkExperience and writes only its id as {"id": n} when toJSON is called. It returns
 * the same object through getWorkExperience, so the request can store it on the profile.
 */
package com.zalnorex.android.http;

import com.zalnorex.android.database.staticdata.WorkExperience;

import org.json.JSONException;
import org.json.JSONObject;

public class PutYearsExperienceRequestBody {

    private WorkExperience workExperience;

    public PutYearsExperienceRequestBody(WorkExperience workExperience) {
        this.workExperience = workExperience;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", workExperience.getId());
        return body;
    }

    public WorkExperience getWorkExperience() {
        return workExperience;
    }
}
