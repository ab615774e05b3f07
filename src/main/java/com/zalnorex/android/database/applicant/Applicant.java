/*
 * Holds an applicant in its own table, with foreign links to the job and to static-data rows. The
 * static-data getters do not return the stored references: they look the stored id up in
 * StaticDataMemoryCache, so callers get the cached object, or null when the field is unset or the
 * cache has no entry for that id. Disciplines are read together with the applicant, while the
 * applicant's jobs are queried on each access.
 */
package com.zalnorex.android.database.applicant;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.util.Date;

/**
 * An applicant to one of the user's jobs. This class is implicitly mapped to a table in the DB
 * labeled as {@code applicant}.
 */
@DatabaseTable(tableName = "applicant")
public class Applicant {

    /**
     * The id is set by the caller rather than generated, and must be unique within the table.
     */
    @DatabaseField(id = true)
    private String id;

    // The job applied to; only its id is stored.
    @DatabaseField(foreign = true)
    private Job job;

    @DatabaseField
    private String school;

    @DatabaseField
    private String mostRecentJobTitle;

    /**
     * Only the degree id is stored; a degree read back from the table has just its id filled,
     * which is why getDegree looks it up in the cache.
     */
    @DatabaseField(foreign = true)
    private EducationDegree degree;

    @DatabaseField(foreign = true)
    private Compensation compensation;

    @DatabaseField(foreign = true)
    private WorkExperience workExperience;

    @DatabaseField
    private Date applicationDate;

    /**
     * Eager, so the disciplines are read when the applicant is loaded and kept in memory; rows
     * written later are not seen until the applicant is read again.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ApplicantDiscipline> disciplines;

    // Lazy, so each read sees the jobs fetched since the applicant was loaded.
    @ForeignCollectionField(eager = false)
    private ForeignCollection<ApplicantJob> jobsForApplicant;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public Applicant() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMostRecentJobTitle() {
        return mostRecentJobTitle;
    }

    public void setMostRecentJobTitle(String mostRecentJobTitle) {
        this.mostRecentJobTitle = mostRecentJobTitle;
    }

    public EducationDegree getDegree() {
        // The null check comes first: a null reference means no degree was set, and calling getId
        // on it would throw.
        return degree != null ? StaticDataMemoryCache.getEducationDegree(degree.getId()) : null;
    }

    public void setDegree(EducationDegree degree) {
        this.degree = degree;
    }

    public Compensation getCompensation() {
        return compensation != null ? StaticDataMemoryCache.getCompensation(compensation.getId()) : null;
    }

    public void setCompensation(Compensation compensation) {
        this.compensation = compensation;
    }

    /**
     * Goes through the cache lookup, so an id missing from the cache counts as no compensation.
     */
    public boolean hasCompensation() {
        return getCompensation() != null;
    }

    public WorkExperience getWorkExperience() {
        return workExperience != null ? StaticDataMemoryCache.getWorkExperience(workExperience.getId()) : null;
    }

    public void setWorkExperience(WorkExperience workExperience) {
        this.workExperience = workExperience;
    }

    public void setApplicationDate(Date applicationDate) {
        this.applicationDate = applicationDate;
    }

    public ForeignCollection<ApplicantDiscipline> getDisciplines() {
        return disciplines;
    }

    public ForeignCollection<ApplicantJob> getJobsForApplicant() {
        return jobsForApplicant;
    }
}
