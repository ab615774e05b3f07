package com.zalnorex.android.database.job;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DisciplineReference;
import com.zalnorex.android.database.staticdata.Discipline;

/**
 * Join row linking a job to one of its disciplines.
 */
@DatabaseTable(tableName = "job_discipline")
public class JobDiscipline implements DisciplineReference {

    /**
     * Assigned by the database on create; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Job job;

    // Only the discipline id is stored.
    @DatabaseField(foreign = true)
    private Discipline discipline;

    /**
     * Returns the job as stored. The field is not auto-refreshed, so after a read only the job's
     * id is filled in.
     */
    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Resolves through the static-data cache by id, so a discipline missing from the cache yields
     * null.
     */
    @Override
    public Discipline getDiscipline() {
        return discipline != null ? StaticDataMemoryCache.getDiscipline(discipline.getId()) : null;
    }

    public void setDiscipline(Discipline discipline) {
        this.discipline = discipline;
    }
}
