package com.zalnorex.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.database.staticdata.StaticData;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This class retrieves list data from the DB and caches it in memory. It provides access to this
 * cached list data for the app.
 * 
 */
public class StaticDataMemoryCache {

    // Maps used to hold the entire content of the static data table
    private static HashMap<Integer, Compensation> compensationMap = null;
    private static HashMap<Integer, Discipline> disciplineMap = null;
    private static HashMap<Integer, EducationDegree> educationDegreeMap = null;
    private static HashMap<Integer, Industry> industryMap = null;
    private static HashMap<Integer, WorkExperience> workExperienceMap = null;
    private static HashMap<Integer, Sector> sectorMap = null;
    private static HashMap<Integer, Function> functionMap = null;

    /**
     * Orders static data by ascending id. The getAll methods for compensations, education degrees
     * and work experiences use it. Disciplines, industries, sectors and functions come back in
     * HashMap order.
     */
    private static Comparator<StaticData> staticDataComparator = new Comparator<StaticData>() {
        @Override
        public int compare(StaticData x, StaticData y) {
            return x.getId() - y.getId();
        }
    };

    /**
     * Called during app initialization. Reads data from the DB and puts it in the maps in this class.
     * 
     * @param context the android context
     */
    public static void initCaches(Context context) {
        // Each map is replaced in turn, in the order below. If a query throws partway, maps
        // already rebuilt keep the new data and later ones keep their previous contents, or stay
        // null.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        try {
            // Get the entire contents of each of the seven static data tables and put them in hashmaps
            StaticDataMemoryCache.initCompensations(dbHelper.getCompensationDao().queryForAll());
            StaticDataMemoryCache.initDisciplines(dbHelper.getDisciplineDao().queryForAll());
            StaticDataMemoryCache.initEducationDegrees(dbHelper.getEducationDegreeDao().queryForAll());
            StaticDataMemoryCache.initIndustries(dbHelper.getIndustryDao().queryForAll());
            StaticDataMemoryCache.initWorkExperiences(dbHelper.getWorkExperienceDao().queryForAll());
            StaticDataMemoryCache.initSectors(dbHelper.getSectorDao().queryForAll());
            StaticDataMemoryCache.initFunctions(dbHelper.getFunctionDao().queryForAll());
        } catch (SQLException e) {
            Crashlytics.logException(e);
            // Startup cannot go on without static data, so the SQL error is logged and rethrown
            // unchecked.
            throw new RuntimeException("Error initializing static data caches");
        }
    }

    /**
     * Builds a fresh map rather than clearing the old one, so readers holding the previous map are
     * not changed under them. Rows sharing an id keep the last one in list order.
     */
    public static void initCompensations(List<Compensation> items) throws SQLException {
        StaticDataMemoryCache.compensationMap = new HashMap<Integer, Compensation>();

        for (Compensation item : items) {
            StaticDataMemoryCache.compensationMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initCompensations size "+StaticDataMemoryCache.compensationMap.size());
    }

    /**
     * Same rule as initCompensations: new map each call, last duplicate id wins.
     */
    public static void initDisciplines(List<Discipline> items) throws SQLException {
        StaticDataMemoryCache.disciplineMap = new HashMap<Integer, Discipline>();

        for (Discipline item : items) {
            StaticDataMemoryCache.disciplineMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initDisciplines size "+StaticDataMemoryCache.disciplineMap.size());
    }

    public static void initEducationDegrees(List<EducationDegree> items) throws SQLException {
        StaticDataMemoryCache.educationDegreeMap = new HashMap<Integer, EducationDegree>();

        for (EducationDegree item : items) {
            StaticDataMemoryCache.educationDegreeMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initEducationDegrees size "+StaticDataMemoryCache.educationDegreeMap.size());
    }

    public static void initIndustries(List<Industry> items) throws SQLException {
        StaticDataMemoryCache.industryMap = new HashMap<Integer, Industry>();

        for (Industry item : items) {
            StaticDataMemoryCache.industryMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initIndustries size "+StaticDataMemoryCache.industryMap.size());
    }

    public static void initWorkExperiences(List<WorkExperience> items) throws SQLException {
        StaticDataMemoryCache.workExperienceMap = new HashMap<Integer, WorkExperience>();

        for (WorkExperience item : items) {
            StaticDataMemoryCache.workExperienceMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initWorkExperiences "+StaticDataMemoryCache.workExperienceMap.size());
    }

    /**
     * Unlike the others, this one declares no SQLException. The caller's catch covers the
     * queryForAll call, not this method.
     */
    public static void initSectors(List<Sector> items) {
        StaticDataMemoryCache.sectorMap = new HashMap<Integer, Sector>();

        for (Sector item : items) {
            StaticDataMemoryCache.sectorMap.put(item.getId(), item);
        }
        Crashlytics.log("StaticDataMemoryCache initSectors size "+StaticDataMemoryCache.sectorMap.size());
    }
    
    public static void initFunctions(List<Function> functions) {
    	StaticDataMemoryCache.functionMap = new HashMap<Integer, Function>();
    	
    	for (Function function : functions) {
    		StaticDataMemoryCache.functionMap.put(function.getId(), function);
    	}
        Crashlytics.log("StaticDataMemoryCache initFunctions size "+StaticDataMemoryCache.functionMap.size());
    }

    /**
     * Using the given Id, fetch and return a single Compensation
     * 
     * @param compensationId the Compensation id
     * @return the Compensation
     */
    public static Compensation getCompensation(Integer compensationId) {
        // Returns null both before initCaches has run and for an unknown id, so callers cannot
        // tell the two apart.
        return (compensationMap != null) ? compensationMap.get(compensationId) : null;
    }

    /**
     * Fetches all Compensations, and returns as a sorted list.
     * 
     * @return the full list of Compensations
     */
    public static List<Compensation> getAllCompensations() {
        if (compensationMap == null) {
            // Before initialization every getAll method returns a new empty list rather than null.
            return new ArrayList<Compensation>();
        } else {
            // The list is a new copy each call, so sorting or changing it leaves the cache
            // untouched.
            List<Compensation> comps = new ArrayList<Compensation>(StaticDataMemoryCache.compensationMap.values());
            Collections.sort(comps, StaticDataMemoryCache.getStaticDataComparator());
            return comps;
        }
    }

    /**
     * Using the given Id, fetch and return a single Discipline
     * 
     * @param disciplineId the Discipline id
     * @return the Discipline
     */
    public static Discipline getDiscipline(Integer disciplineId) {
        return (disciplineMap != null) ? disciplineMap.get(disciplineId) : null;
    }

    /**
     * Returns a list of all disciplines held in this class.
     * 
     * @return a List of Disciplines
     */
    public static List<Discipline> getAllDisciplines() {
        if (disciplineMap == null) {
            return new ArrayList<Discipline>();
        } else {
            // Not sorted. The order follows the HashMap and is not stable across loads.
            return new ArrayList<Discipline>(StaticDataMemoryCache.disciplineMap.values());
        }
    }

    /**
     * Using the given Id, fetch and return a single EducationDegree
     * 
     * @param educationId the education degree's id
     * @return the EducationDegree
     */
    public static EducationDegree getEducationDegree(Integer educationId) {
        return (educationDegreeMap != null) ? educationDegreeMap.get(educationId) : null;
    }

    /**
     * Returns a sorted list of all Education Degrees in the cache
     * 
     * @return sorted list of Education degrees
     */
    public static List<EducationDegree> getAllEducationDegrees() {
        if (educationDegreeMap == null) {
            return new ArrayList<EducationDegree>();
        } else {
            List<EducationDegree> degrees = new ArrayList<EducationDegree>(StaticDataMemoryCache.educationDegreeMap.values());
            Collections.sort(degrees, StaticDataMemoryCache.getStaticDataComparator());
            return degrees;
        }
    }

    /**
     * Using the given Id, fetch and return a single Industry
     * 
     * @param industryId the industry's id
     * @return the industry
     */
    public static Industry getIndustry(Integer industryId) {
        return (industryMap != null) ? industryMap.get(industryId) : null;
    }

    /**
     * Returns a list of all industries held in this class.
     * 
     * @return a List of industries
     */
    public static List<Industry> getAllIndustries() {
        if (industryMap == null) {
            return new ArrayList<Industry>();
        } else {
            return new ArrayList<Industry>(StaticDataMemoryCache.industryMap.values());
        }
    }

    /**
     * Using the given Id, fetch and return a single Work Experience
     * 
     * @param workExperienceId the work exp's id
     * @return the work exp
     */
    public static WorkExperience getWorkExperience(Integer workExperienceId) {
        return (workExperienceMap != null) ? workExperienceMap.get(workExperienceId) : null;
    }

    /**
     * Returns a sorted list of all Work Experiences in the cache
     * 
     * @return sorted list of Work Exps
     */
    public static List<WorkExperience> getAllWorkExperiences() {
        if (workExperienceMap == null) {
            return new ArrayList<WorkExperience>();
        } else {
            List<WorkExperience> workExps = new ArrayList<WorkExperience>(StaticDataMemoryCache.workExperienceMap.values());
            Collections.sort(workExps, StaticDataMemoryCache.getStaticDataComparator());
            return workExps;
        }
    }

    /**
     * Using the given Id, fetch and return a single Sector
     * 
     * @param sectorId the sector's id
     * @return the sector
     */
    public static Sector getSector(Integer sectorId) {
        return (sectorMap != null) ? sectorMap.get(sectorId) : null;
    }

    /**
     * Returns a list of all sectors held in this class.
     * 
     * @return a List of sectors
     */
    public static List<Sector> getAllSectors() {
        if (sectorMap == null) {
            return new ArrayList<Sector>();
        } else {
            return new ArrayList<Sector>(StaticDataMemoryCache.sectorMap.values());
        }
    }
    
    /**
     * Same null rules as the other single-item getters.
     */
    public static Function getFunction(Integer functionId) {
        return (functionMap != null) ? functionMap.get(functionId) : null;
    }
    
    public static List<Function> getAllFunctions() {
    	if (functionMap == null) {
    		return new ArrayList<Function>();
    	} else {
    		return new ArrayList<Function>(StaticDataMemoryCache.functionMap.values());
    	}
    }

    /**
     * Provides access to the shared Static Data Comparator for other classes
     * that want to sort StaticData objects
     * 
     * @return a comparator that compares the StaticData based on Id
     */
    public static Comparator<StaticData> getStaticDataComparator() {
        // One shared stateless instance. It is reused by every caller.
        return staticDataComparator;
    }
}
