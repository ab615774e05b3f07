/*
 * Downloads the applicants of one job location and replaces that job's applicant and
 * applicant_discipline rows in the local database. parseResponse fills two lists and a flag from
 * JsonParser; the flag, read later through hasDbOperation, decides whether commitResponse runs.
 * After any commit, the jobs of the first applicant are fetched with a nested
 * GetJobsForApplicantRequest.
 */
package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.applicant.ApplicantDiscipline;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApplicantsRequest extends BaseGetRequest {

    /**
     * Goes into the URL, is passed to the parser, and serves as the job_id in both deletes.
     */
    private String jobLocationId; // input

    private ArrayList<Applicant> applicants;

    private ArrayList<ApplicantDiscipline> applicantDisciplines;

    private boolean shouldCommit;

    public GetApplicantsRequest(Context context, String jobLocationId) {
        super(context);
        this.jobLocationId = jobLocationId;
    }

    @Override
    protected String getResourceURL() {
        return "api/job/applicants/" + jobLocationId;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        applicants = new ArrayList<>();
        applicantDisciplines = new ArrayList<>();

        String responseString = response.getBodyAsString();

        JSONObject json = new JSONObject(responseString);
        // The parser's boolean result decides whether to commit; when it is false, no local row is
        // deleted or written, whatever the lists hold.
        shouldCommit = JsonParser.parseApplicants(json, applicants, applicantDisciplines, jobLocationId);
    }

    @Override
    protected boolean hasDbOperation() {
        return shouldCommit;
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {

        // The applicants of the job are replaced wholesale: delete the existing rows, then create anew

        Dao<Applicant, String> dao = helper.getApplicantDao(); // TODO refactor, DatabaseHelper God Class
        Dao<ApplicantDiscipline, Integer> disciplineDao = helper.getApplicantDisciplineDao(); // TODO refactor, DatabaseHelper God Class

        // Remove all existing applicant_discpline rows for the job ID
        String deleteApplicantDisciplineQuery = "delete from applicant_discipline where applicant_id in(select id from applicant where job_id = ?)";
        // Runs before the applicant delete because its subquery finds the applicants by job_id;
        // with the applicants removed first, their discipline rows would no longer match and would
        // stay behind.
        disciplineDao.executeRaw(deleteApplicantDisciplineQuery, jobLocationId);

        // Remove all existing applicant rows for the job ID
        DeleteBuilder<Applicant, String> applicantDeleteBuilder = dao.deleteBuilder();
        applicantDeleteBuilder.where().eq("job_id", jobLocationId);
        dao.delete(applicantDeleteBuilder.prepare());

        for (Applicant applicant : applicants) {
            // createOrUpdate rather than create, so an id that appears twice in the list updates
            // the row instead of failing.
            dao.createOrUpdate(applicant);
        }

        for (ApplicantDiscipline applicantDiscipline : applicantDisciplines) {
            // A plain create is enough here, since the old discipline rows for this job were
            // removed above.
            disciplineDao.create(applicantDiscipline);
        }

        return null;

    }

    @Override
    protected void makeAssociatedRequests() throws PermanentException, TransientException {
        // applicants is set in parseResponse, which runs first on the success path. The nested
        // execute runs on this thread, and its exceptions end this request too, after this
        // request's commit is already made.
        if (applicants.size() > 0) {
            new GetJobsForApplicantRequest(context, applicants.get(0).getId(), jobLocationId).execute();
        }
    }
}
