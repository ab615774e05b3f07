/*
 * Sends the mobile phone number as {"mobilePhone": value} to the account path and then stores the
 * same string on the cached jobseeker profile. If the local save fails, the error is logged to
 * Crashlytics and thrown again as an unchecked exception.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutPhoneNumberRequest extends BasePutRequest {

    private String phoneNumber;

    public PutPhoneNumberRequest(Context context, String phoneNumber) {
        super(context);
        this.phoneNumber = phoneNumber;

    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        // The raw string goes out unchanged. With org.json, a null phoneNumber makes put remove
        // the key, which leaves an empty body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobilePhone", phoneNumber);
        return jsonObject;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/account/mobilephone";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }


    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setMobilePhone(phoneNumber);
        // Wrapping the SQLException in a RuntimeException means callers get an unchecked exception
        // rather than the declared SQLException, and only after the stack trace has been logged.
        try {
            Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
            dao.update(jobseekerProfile);

        } catch (SQLException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
        return null;
    }
}
