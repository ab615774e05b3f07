package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A compensation range, e.g. "$80K - $100K" with a lower limit of 80000. This class is
 * implicitly mapped to a table in the DB labeled as {@code compensation}.
 */
@DatabaseTable(tableName = "compensation")
public class Compensation extends StaticData {

    @DatabaseField
    private String description;

    /**
     * Lower bound as a plain number, e.g. 80000 for "$80K - $100K"; description is only display
     * text.
     */
    @DatabaseField
    private int lowerLimit;

    /**
     * ORMLite builds rows through this no-argument constructor when reading.
     */
    public Compensation() {
    }

    public String getDescription() {
        return description;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }
}
