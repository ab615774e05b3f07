/*
 * Marks a job as liked and records when, as a JobType row in liked_job; getFormattedLikedDate
 * hands the stored date to ZalnoRexDateUtils.formatDate for display.
 */
package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.utils.ZalnoRexDateUtils;

import java.util.Date;

/**
 * Discriminator class used to distinguish each job type from each other.
 */
@DatabaseTable(tableName = "liked_job")
public class LikedJob extends JobType {

    @DatabaseField
    private Date dateLiked;

    public Date getDateLiked() {
        return dateLiked;
    }

    public void setDateLiked(Date dateLiked) {
        this.dateLiked = dateLiked;
    }

    public String getFormattedLikedDate() {
        return ZalnoRexDateUtils.formatDate(dateLiked);
    }
}
