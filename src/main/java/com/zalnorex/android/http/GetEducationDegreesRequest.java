/*
 * Loads the education degrees, stores them in StaticDataMemoryCache during parsing, and upserts
 * each one into the database inside execute's transaction. Degrees no longer returned keep their
 * rows, and the cache is already updated even if the commit fails.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEducationDegreesRequest extends BaseGetRequest {
    private List<EducationDegree> educationDegreeArrayList;

    public GetEducationDegreesRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/educationdegrees";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        educationDegreeArrayList = JsonParser.parseEducationDegrees(new JSONObject(response.getBodyAsString()));
        StaticDataMemoryCache.initEducationDegrees(educationDegreeArrayList);
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        Dao<EducationDegree, Integer> educationDegreeDao = helper.getEducationDegreeDao();
        for (EducationDegree educationDegree : educationDegreeArrayList) {
            // createOrUpdate keys on the id, so a repeated download updates rows instead of adding
            // duplicates.
            educationDegreeDao.createOrUpdate(educationDegree);
        }
        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
