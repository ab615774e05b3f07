package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A discipline, grouped under a job function. This class is implicitly mapped to a table in the
 * DB labeled as {@code discipline}.
 */
@DatabaseTable(tableName = "discipline")
public class Discipline extends StaticData {

    // Only the function id is stored.
    @DatabaseField(foreign = true)
    private Function parentFunction;

    /**
     * ORMLite builds rows through this no-argument constructor when reading.
     */
    public Discipline() {
    }

    /**
     * Builds a reference carrying only the id.
     */
    public Discipline(int id) {
        setId(id);
    }

    /**
     * The field is not auto-refreshed, so the returned Function has only its id set and its name
     * stays null.
     */
    public Function getParentFunction() {
        return parentFunction;
    }

    public void setParentFunction(Function parentFunction) {
        this.parentFunction = parentFunction;
    }
}
