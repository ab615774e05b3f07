/*
 * Downloads the sector list with its industries, keeps both in the in-memory static cache, and
 * then stores them in the database. parseResponse must run before commitResponse, because it fills
 * the two lists that the commit step reads. Each sector is parsed together with its nested
 * industries, so every Industry is built against the Sector object it belongs to. Nothing is
 * deleted, so local rows missing from the response stay as they were.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIndustriesBySectorRequest extends BaseGetRequest {

    /**
     * Filled by parseResponse and read by commitResponse; this list and industryArrayList are null
     * until a parse has run.
     */
    private List<Sector> sectorArrayList;
    private List<Industry> industryArrayList;

    public GetIndustriesBySectorRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/industries";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        // Both lists are recreated on every parse, so a second response replaces the first instead
        // of adding to it.
        sectorArrayList = new ArrayList<Sector>();
        industryArrayList = new ArrayList<Industry>();

        String responseString = response.getBodyAsString();
        JSONObject json = new JSONObject(responseString);
        JSONArray sectorsWithIndustriesArray = json.getJSONArray("sectorsWithIndustries");

        for (int i = 0; i < sectorsWithIndustriesArray.length(); i++) {
            JSONObject sectorWithIndustriesJson = sectorsWithIndustriesArray.getJSONObject(i);

            // parse the sector, using index + 1 as its position
            Sector sector = JsonParser.parseSector(sectorWithIndustriesJson, i + 1);
            // Sectors keep response order, so the third array entry becomes position 3.
            sectorArrayList.add(sector);

            // parse the industries (they are sub-objects of each sector)
            List<Industry> industries = JsonParser.parseIndustries(sectorWithIndustriesJson, sector);

            // add the industries list to the industryArrayList
            industryArrayList.addAll(industries);
        }

        // The caches are filled during parsing, before any database write, so memory holds the
        // response no matter what commitResponse later does.
        StaticDataMemoryCache.initIndustries(industryArrayList);
        StaticDataMemoryCache.initSectors(sectorArrayList);
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Industry, Integer> industryDao = databaseHelper.getIndustryDao();
        Dao<Sector, String> sectorDao = databaseHelper.getSectorDao();

        // createOrUpdate matches rows by id, so running the sync again updates rows rather than
        // duplicating them; sectors are written before the industries that point at them.
        for (Sector sector : sectorArrayList) {
            sectorDao.createOrUpdate(sector);
        }

        for (Industry industry : industryArrayList) {
            industryDao.createOrUpdate(industry);
        }
        return null;
    }
}
