package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A range of years of work experience, e.g. "5-10 years". This class is implicitly mapped to a
 * table in the DB labeled as {@code work_experience}.
 */
@DatabaseTable(tableName = "work_experience")
public class WorkExperience extends StaticData {

    @DatabaseField
    private String years;

    public WorkExperience() {
    }

    /**
     * Read-only here: no setter exists, so the value only comes from the table via ORMLite.
     */
    public String getYears() {
        return years;
    }
}
