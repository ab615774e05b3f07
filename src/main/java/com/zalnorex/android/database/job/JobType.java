package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;

/**
 * Common base of the job lists (matches, saved, liked, applied, removed and applicant jobs). Each
 * row is keyed by the id of the job it refers to.
 */
public abstract class JobType {

    /**
     * The job's id is this row's primary key, so each list table holds a given job at most once.
     */
    @DatabaseField(id = true)
    private String id;

    // Loaded with the row, so lists can show the job's details.
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Job job;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }
}
