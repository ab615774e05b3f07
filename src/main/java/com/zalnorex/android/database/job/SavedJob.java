/*
 * A saved-jobs row: the inherited job id and loaded job, plus the date the job was saved, which is
 * turned into display text by ZalnoRexDateUtils.formatDate.
 */
package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.utils.ZalnoRexDateUtils;

import java.util.Date;

/**
 * Discriminator class used to distinguish each job type from each other.
 */
@DatabaseTable(tableName = "saved_job")
public class SavedJob extends JobType {

    @DatabaseField
    private Date dateSaved;

    public void setDateSaved(Date dateSaved) {
        this.dateSaved = dateSaved;
    }

    /**
     * setDateSaved must have given a non-null date first, since formatDate needs one; a set date
     * shows as, e.g., "Mar 5, 2014".
     */
    public String getFormattedSavedDate() {
        return ZalnoRexDateUtils.formatDate(dateSaved);
    }
}
