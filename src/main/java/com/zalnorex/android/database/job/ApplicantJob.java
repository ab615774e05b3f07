package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.database.applicant.Applicant;

/**
 * A job shown for an applicant of one of the user's jobs.
 */
@DatabaseTable(tableName = "applicant_job")
public class ApplicantJob extends JobType {

    /**
     * The applicant's jobsForApplicant collection finds its rows through this column. Only the
     * applicant's id is stored.
     */
    @DatabaseField(foreign = true)
    private Applicant applicant;

    public void setApplicant(Applicant applicant) {
        this.applicant = applicant;
    }
}
