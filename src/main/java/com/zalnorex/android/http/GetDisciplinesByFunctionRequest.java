/*
 * Loads every function together with its disciplines, refreshes the in-memory caches for both, and
 * upserts them into the database. The body holds an array "functionsWithDisciplines"; each element
 * yields one Function and the disciplines parsed with it, gathered into two flat lists. The caches
 * are refreshed during parsing, so a failed commit does not undo them.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDisciplinesByFunctionRequest extends BaseGetRequest {

    private List<Function> functionArrayList;
    private List<Discipline> disciplineArrayList;

    public GetDisciplinesByFunctionRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/disciplines";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        functionArrayList = new ArrayList<>();
        disciplineArrayList = new ArrayList<>();
        String responseString = response.getBodyAsString();
        JSONObject mainObject = new JSONObject(responseString);
        // A body without this key throws JSONException, which execute reports as
        // PermanentException; an empty array passes empty lists to both caches.
        JSONArray functionArray = mainObject.getJSONArray("functionsWithDisciplines");
        for (int i = 0; i < functionArray.length(); i++) {
            JSONObject functionObject = functionArray.getJSONObject(i);
            Function function = JsonParser.parseFunction(functionObject);
            functionArrayList.add(function);
            // The Function is passed in so that each discipline is parsed against the function it
            // was listed under.
            disciplineArrayList.addAll(JsonParser.parseDisciplines(functionObject, function));
        }
        StaticDataMemoryCache.initDisciplines(disciplineArrayList);
        StaticDataMemoryCache.initFunctions(functionArrayList);
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        Dao<Function, Integer> functionDao = helper.getFunctionDao();
        Dao<Discipline, Integer> disciplineDao = helper.getDisciplineDao();

        for (Function function : functionArrayList) {
            // Functions are written before the disciplines parsed with them; both are upserts, so
            // rows the response no longer lists stay.
            functionDao.createOrUpdate(function);
        }

        for (Discipline discipline : disciplineArrayList) {
            disciplineDao.createOrUpdate(discipline);
        }

        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
