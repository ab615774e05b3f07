/*
 * Downloads the list of work experience options, puts it in the in-memory static cache while
 * parsing, and then upserts each entry into the database. commitResponse reads the list set by
 * parseResponse, so the parse has to come first.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.WorkExperience;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkExperiencesRequest extends BaseGetRequest {

    private List<WorkExperience> workExperienceArrayList;

    public GetWorkExperiencesRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/workexperiences";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        JSONObject jsonObject = new JSONObject(response.getBodyAsString());
        workExperienceArrayList = JsonParser.parseWorkExperiences(jsonObject);
        // The cache is filled at parse time, before the database write in commitResponse.
        StaticDataMemoryCache.initWorkExperiences(workExperienceArrayList);
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<WorkExperience, Integer> workExperienceDao = databaseHelper.getWorkExperienceDao();

        // createOrUpdate matches rows by id, so a repeated sync updates rows in place; entries no
        // longer in the response are left in the table.
        for (WorkExperience workExperience : workExperienceArrayList) {
            workExperienceDao.createOrUpdate(workExperience);
        }
        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
