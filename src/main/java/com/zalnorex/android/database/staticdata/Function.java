package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A job function, the parent grouping of disciplines. This class is implicitly mapped to a table
 * in the DB labeled as {@code function}.
 */
@DatabaseTable(tableName = "function")
public class Function extends StaticData {

    /**
     * ORMLite builds rows through this no-argument constructor when reading the table.
     */
    public Function() {
    }
}
