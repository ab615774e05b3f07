/*
 * Loads the list of compensations, puts it into StaticDataMemoryCache while parsing, and then
 * writes each one to the database with createOrUpdate. The cache is set before the transaction
 * starts, so it keeps the new list even if the commit fails.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCompensationsRequest extends BaseGetRequest {
    private List<Compensation> compensationArrayList;

    public GetCompensationsRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/compensations";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        compensationArrayList = JsonParser.parseCompensations(new JSONObject(response.getBodyAsString()));
        StaticDataMemoryCache.initCompensations(compensationArrayList);
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        Dao<Compensation, Integer> compensationDao = helper.getCompensationDao();

        for (Compensation compensation : compensationArrayList) {
            // An upsert by id; compensations missing from the response keep their rows.
            compensationDao.createOrUpdate(compensation);
        }

        return null;
    }
}
