package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An industry, grouped under a sector. This class is implicitly mapped to a table in the DB
 * labeled as {@code industry}.
 */
@DatabaseTable(tableName = "industry")
public class Industry extends StaticData {

    private static final String ID = "id";

    /**
     * Placeholder with no id or name, shown as the empty first choice of the industry spinner.
     */
    public static final Industry BLANK_INDUSTRY = new Industry();

    // Only the sector id is stored.
    @DatabaseField(foreign = true)
    private Sector parentSector;

    /**
     * Also used for ORMLite reads and for BLANK_INDUSTRY, whose id stays 0 and name null.
     */
    public Industry() {
    }

    /**
     * Builds a reference carrying only the id.
     */
    public Industry(int id) {
        setId(id);
    }

    /**
     * The field is not auto-refreshed, so this Sector has only its id set.
     */
    public Sector getParentSector() {
        return parentSector;
    }

    public void setParentSector(Sector parentSector) {
        this.parentSector = parentSector;
    }

    /**
     * The server refers to an industry by its id alone, e.g. {"id": 31}.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Name and parentSector are left out; BLANK_INDUSTRY would send {"id": 0}.
        jsonObject.put(ID, getId());
        return jsonObject;
    }
}
