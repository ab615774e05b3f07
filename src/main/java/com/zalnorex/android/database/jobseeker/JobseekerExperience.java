/*
 * Stores one entry of a jobseeker's career history as a row tied to a JobseekerProfile and
 * serializes it into nested JSON. A month or year of 0 means that part of a date was never set,
 * and the has* checks treat it that way. Industry is kept as a foreign reference whose full data
 * is read back from StaticDataMemoryCache by id.
 */
package com.zalnorex.android.database.jobseeker;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Industry;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The model class representation for JobseekerExperience. This class is
 * implicitly mapped to a table in the DB labeled as {@code jobseeker_experience}.
 */
@DatabaseTable(tableName = "jobseeker_experience")
public class JobseekerExperience {

    /**
     * These constants are the JSON keys written by toJSON; MONTH and YEAR are reused inside both
     * date objects.
     */
    private static final String TITLE = "title";
    private static final String COMPANY = "company";
    private static final String INDUSTRY = "industry";
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    private static final String MONTH = "month";
    private static final String YEAR = "year";

    @DatabaseField
    private String title;

    @DatabaseField
    private String company;

    /**
     * Must be set before insert, because the column is declared non-null.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private JobseekerProfile jobseekerProfile;

    /**
     * Generated by the database, so it stays 0 until the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The date parts default to 0, meaning not set; hasStartDate and hasEndDate need both month
     * and year above 0.
     */
    @DatabaseField
    private int startDateMonth = 0;

    @DatabaseField
    private int startDateYear = 0;

    @DatabaseField
    private int endDateMonth = 0;

    @DatabaseField
    private int endDateYear = 0;

    @DatabaseField(canBeNull = true, foreign = true)
    private Industry industry;

    @DatabaseField
    private boolean currentExperience = false;

    public JobseekerExperience() {
    }

    public boolean isCurrentExperience() {
        return currentExperience;
    }

    public void setCurrentExperience(boolean currentExperience) {
        this.currentExperience = currentExperience;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the cached Industry for the stored id rather than the stored object, which may hold
     * only its id.
     */
    public Industry getIndustry() {
        return industry != null ? StaticDataMemoryCache.getIndustry(industry.getId()) : null;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JobseekerProfile getJobseekerProfile() {
        return jobseekerProfile;
    }

    public void setJobseekerProfile(JobseekerProfile jobseekerProfile) {
        this.jobseekerProfile = jobseekerProfile;
    }

    public int getStartDateMonth() {
        return startDateMonth;
    }

    public void setStartDateMonth(int startDateMonth) {
        this.startDateMonth = startDateMonth;
    }

    public int getStartDateYear() {
        return startDateYear;
    }

    public void setStartDateYear(int startDateYear) {
        this.startDateYear = startDateYear;
    }

    public int getEndDateMonth() {
        return endDateMonth;
    }

    public void setEndDateMonth(int endDateMonth) {
        this.endDateMonth = endDateMonth;
    }

    public int getEndDateYear() {
        return endDateYear;
    }

    public void setEndDateYear(int endDateYear) {
        this.endDateYear = endDateYear;
    }

    public boolean hasTitle() {
        return StringUtils.isNotBlank(title);
    }

    public boolean hasCompany() {
        return StringUtils.isNotBlank(company);
    }

    public boolean hasStartDate() {
        return startDateMonth > 0 && startDateYear > 0;
    }

    public boolean hasEndDate() {
        return endDateMonth > 0 && endDateYear > 0;
    }

    public boolean hasIndustry() {
        return industry != null;
    }

    /**
     * Uses isNotEmpty, not isNotBlank as hasTitle does, so a whitespace-only title counts here;
     * industry is ignored.
     */
    public boolean isNotEmpty() {
        return StringUtils.isNotEmpty(title) || StringUtils.isNotEmpty(company) || hasStartDate();
    }

    /**
     * With the dates unset and currentExperience false, the result holds startDate and endDate
     * objects of month 0 and year 0. With org.json, a null title or company is left out rather
     * than written as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TITLE, title);
        jsonObject.put(COMPANY, company);
        if (hasIndustry()) {
            jsonObject.put(INDUSTRY, industry.toJSON());
        }

        JSONObject startDateObject = new JSONObject();
        startDateObject.put(MONTH, startDateMonth);
        startDateObject.put(YEAR, startDateYear);
        jsonObject.put(START_DATE, startDateObject);

        // A current position is still open, so endDate is left out entirely.
        if (!isCurrentExperience()) {
            JSONObject endDateObject = new JSONObject();
            endDateObject.put(MONTH, endDateMonth);
            endDateObject.put(YEAR, endDateYear);
            jsonObject.put(END_DATE, endDateObject);
        }

        return jsonObject;
    }
}
