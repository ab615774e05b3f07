package com.zalnorex.android.database.staticdata;

import com.j256.ormlite.field.DatabaseField;

/**
 * Common base of the static (list) data rows sent by the server: each row has a numeric id, used
 * as the primary key, and a display name.
 */
public abstract class StaticData {

    /**
     * The server's id is used as is, not generated locally; an id never set stays 0.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
