package com.zalnorex.android.database.job;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Discriminator class used to distinguish each job type from each other.
 */
@DatabaseTable(tableName = "job_match")
public class JobMatch extends JobType {
}
