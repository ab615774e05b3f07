package com.zalnorex.android.database.applicant;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DisciplineReference;
import com.zalnorex.android.database.staticdata.Discipline;

/**
 * Join row linking an applicant to one of their disciplines.
 */
@DatabaseTable(tableName = "applicant_discipline")
public class ApplicantDiscipline implements DisciplineReference {

    /**
     * Assigned by the database on create; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The applicant's disciplines collection finds its rows through this column.
     */
    @DatabaseField(foreign = true)
    private Applicant applicant;

    // Only the discipline id is stored.
    @DatabaseField(foreign = true)
    private Discipline discipline;

    public void setApplicant(Applicant applicant) {
        this.applicant = applicant;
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
