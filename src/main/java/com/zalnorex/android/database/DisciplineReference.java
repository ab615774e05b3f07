package com.zalnorex.android.database;

import com.zalnorex.android.database.staticdata.Discipline;

/**
 * A row that refers to a discipline, e.g. the disciplines of a job or of an applicant.
 */
public interface DisciplineReference {

    /**
     * Both implementations return null when the discipline is unset or not in the static-data
     * cache.
     */
    Discipline getDiscipline();
}
