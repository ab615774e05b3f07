/*
 * Stores a job the user applied to in its own table, along with the date of the application;
 * getFormattedAppliedDate turns that date into display text through the app's shared date
 * formatter.
 */
package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.utils.ZalnoRexDateUtils;

import java.util.Date;

/**
 * Discriminator class used to distinguish each job type from each other.
 */
@DatabaseTable(tableName = "applied_job")
public class AppliedJob extends JobType {

    @DatabaseField
    private Date dateApplied;

    public void setDateApplied(Date dateApplied) {
        this.dateApplied = dateApplied;
    }

    public String getFormattedAppliedDate() {
        return ZalnoRexDateUtils.formatDate(dateApplied);
    }
}
