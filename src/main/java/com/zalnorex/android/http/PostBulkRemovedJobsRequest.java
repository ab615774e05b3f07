/*
 * Posts the ids of every removed job stored locally, in one request, as {"ids": [...]}. The ids
 * are read from the database when the body is built. The reply body is not read, and no local rows
 * change because hasDbOperation returns false.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.RemovedJob;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBulkRemovedJobsRequest extends BasePostRequest {

    public PostBulkRemovedJobsRequest(Context context) {
        super(context);
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }

    /**
     * Reads all RemovedJob rows at the moment the body is made, so a job removed later is not in
     * this request. An empty table gives {"ids": []}. A database error propagates as SQLException.
     */
    @Override
    protected JSONObject makeBodyJson() throws JSONException, SQLException {
        JSONObject jsonBody = new JSONObject();
        JSONArray removedJobsArray = new JSONArray();

        Dao<RemovedJob, String> removedJobDao = DatabaseHelper.getInstance(context).getRemovedJobDao();
        List<RemovedJob> removedJobs = removedJobDao.queryForAll();
        for (RemovedJob removedJob : removedJobs) {
            removedJobsArray.put(removedJob.getId());
        }
        jsonBody.put("ids", removedJobsArray);

        return jsonBody;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/removed/bulk";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        //TODO - Check errors
    }
}
