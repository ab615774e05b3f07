package com.zalnorex.android.database.job;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Discriminator class used to distinguish each job type from each other.
 */
@DatabaseTable(tableName = "removed_job")
public class RemovedJob extends JobType {

}
