package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A sector, the parent grouping of industries. This class is implicitly mapped to a table in the
 * DB labeled as {@code sector}.
 */
@DatabaseTable(tableName = "sector")
public class Sector extends StaticData {

    /**
     * ORMLite builds rows through this no-argument constructor when reading the table.
     */
    public Sector() {
    }
}
