package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.table.DatabaseTable;

/**
 * An education degree. This class is implicitly mapped to a table in the DB labeled as
 * {@code education_degree}.
 */
@DatabaseTable(tableName = "education_degree")
public class EducationDegree extends StaticData {

    /**
     * ORMLite builds rows through this no-argument constructor when reading the table.
     */
    public EducationDegree() {
    }
}
