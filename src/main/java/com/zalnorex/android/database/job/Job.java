/*
 * Persists one job posting through ORMLite and turns its raw stored strings into display text,
 * with fallbacks when values are missing or placeholders. Its content fields are plain values
 * filled by setters. The getters for employee count, compensation, publish date and status replace
 * null or placeholder input with readable text. Three optional one-to-one links (saved, liked,
 * applied) are auto-refreshed one level deep, and whether each is null drives the canBe* and is*
 * checks. The industry link is swapped for the StaticDataMemoryCache entry the first time
 * getCompanyIndustry finds it without a name.
 */
package com.zalnorex.android.database.job;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.utils.ZalnoRexDateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Model representing the detailed information of a job.
 */
@SuppressWarnings({"EmptyMethod", "unused"})
@DatabaseTable(tableName = "job")
public class Job {

    // ORMLite uses this as a version field: an update writes a new value and matches the old one,
    // and DATE_LONG stores it as epoch milliseconds.
    @DatabaseField(columnName = "last_modified", dataType = DataType.DATE_LONG, version = true)
    private Date lastModified;

    // Eager, so the discipline rows are loaded whenever the job row is queried.
    @ForeignCollectionField(eager = true)
    private ForeignCollection<JobDiscipline> disciplines;

    @DatabaseField
    private String companyEmployees;

    // No auto-refresh here, so a queried job carries an Industry with only its id set;
    // getCompanyIndustry relies on that to decide when to consult the cache.
    @DatabaseField(foreign = true)
    private Industry companyIndustry;

    @DatabaseField
    private String companyName;

    @DatabaseField
    private String compensationBonus;

    @DatabaseField
    private String compensationOther;

    @DatabaseField
    private String compensationTotal;

    @DatabaseField
    private String description;

    @DatabaseField
    private boolean hasRecruiter;

    // The string id is the primary key and is supplied by the caller, not generated, so it must be
    // set before the row is created.
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String location;

    // Stored raw; getFormattedPublishDate expects it in yyyy-MM-dd form.
    @DatabaseField
    private String publishDate;

    @DatabaseField
    private String recruiterCity;

    @DatabaseField
    private String recruiterCompany;

    @DatabaseField
    private boolean recruiterDetailsVisible;

    @DatabaseField
    private String recruiterFirstName;

    @DatabaseField
    private String recruiterImageUrl;

    @DatabaseField
    private String recruiterLastName;

    @DatabaseField
    private String recruiterState;

    @DatabaseField
    private String recruiterTitle;

    @DatabaseField
    private String recruiterZipcode;

    @DatabaseField
    private String reportsTo;

    // May be null in the table; getStatus maps null to ACTIVE.
    @DatabaseField
    private JobStatus status;

    @DatabaseField
    private String title;

    @DatabaseField
    private String yearsExperience;

    //These relationships are defined as nullable, because the states may be null

    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private SavedJob savedJob;

    // maxForeignAutoRefreshLevel 1 limits the automatic refresh of this link to a single level of
    // related rows.
    @SuppressWarnings("FieldCanBeLocal")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private LikedJob likedJob;

    @SuppressWarnings("FieldCanBeLocal")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private AppliedJob appliedJob;

    // ORMLite needs a no-argument constructor to build rows it reads.
    public Job() {
    }

    // Creates all three link objects sharing the job id, so a job built this way immediately
    // reports isSaved, isLiked and isApplied as true, and canBeSaved and canBeLiked as false.
    public Job(String id) {
        this.id = id;
        savedJob = new SavedJob();
        savedJob.setId(id);
        likedJob = new LikedJob();
        likedJob.setId(id);
        appliedJob = new AppliedJob();
        appliedJob.setId(id);

    }

    // Parses the raw date with yyyy-MM-dd and hands the Date to ZalnoRexDateUtils.formatDate. A
    // value that fails to parse is logged to Crashlytics and returned unchanged, so the screen
    // still shows something.
    public String getFormattedPublishDate() {
        DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date publishDate;
        try {
            publishDate = inputDateFormat.parse(getPublishDate());
        } catch (ParseException p) {
            Crashlytics.logException(p);
            return getPublishDate();
        }
        return ZalnoRexDateUtils.formatDate(publishDate);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // A null stored status reads as ACTIVE, so callers never get null.
    public JobStatus getStatus() {
        if (this.status != null) {
            return this.status;
        } else {
            return JobStatus.ACTIVE;
        }

    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getReportsTo() {
        return reportsTo;
    }

    public void setReportsTo(String reportsTo) {
        this.reportsTo = reportsTo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    // Only removes the word, not surrounding spaces, so "50-100 Employees" becomes "50-100 " with
    // a trailing space; null becomes "Not Provided".
    public String getCompanyEmployees() {
        return companyEmployees != null
                ? companyEmployees.replace("Employees", "") : "Not Provided";
    }

    public void setCompanyEmployees(String companyEmployees) {
        this.companyEmployees = companyEmployees;
    }

    // Once replaced, later calls skip the lookup as long as the cached industry has a name; if the
    // cache returns null, the field becomes null and every later call returns null.
    public Industry getCompanyIndustry() {
        //Load the full industry from the cache when only its id is known
        if (this.companyIndustry != null && StringUtils.isEmpty(this.companyIndustry.getName())) {
            this.companyIndustry = StaticDataMemoryCache.getIndustry(this.companyIndustry.getId());
        }
        return this.companyIndustry;
    }

    public void setCompanyIndustry(Industry companyIndustry) {
        this.companyIndustry = companyIndustry;
    }

    // Null, blank or "--" (after trimming) give "Not Provided"; "doe" in any case gives "Depends
    // on Experience"; any other value is returned untrimmed as stored.
    public String getCompensationTotal() {
        if (compensationTotal != null &&
                !compensationTotal.trim().equals("") &&
                !compensationTotal.trim().equals("--")) {
            return compensationTotal.trim().toUpperCase().equals("DOE") ?
                    "Depends on Experience" : compensationTotal;
        } else {
            return "Not Provided";
        }
    }

    // Same tests as getCompensationTotal, but every placeholder, including DOE, yields an empty
    // string instead of a phrase.
    public String getShortenedCompensationTotal() {
        return compensationTotal != null &&
                !compensationTotal.trim().equals("") &&
                !compensationTotal.trim().toUpperCase().equals("DOE") &&
                !compensationTotal.trim().toUpperCase().equals("--") ?
                compensationTotal : "";
    }

    public void setCompensationTotal(String compensationTotal) {
        this.compensationTotal = compensationTotal;
    }

    public String getCompensationBonus() {
        return compensationBonus;
    }

    public void setCompensationBonus(String compensationBonus) {
        this.compensationBonus = compensationBonus;
    }

    public String getCompensationOther() {
        return compensationOther;
    }

    public void setCompensationOther(String compensationOther) {
        this.compensationOther = compensationOther;
    }

    public String getYearsExperience() {
        return yearsExperience;
    }

    public void setYearsExperience(String yearsExperience) {
        this.yearsExperience = yearsExperience;
    }

    public ForeignCollection<JobDiscipline> getDisciplines() {
        return disciplines;
    }

    public void setDisciplines(ForeignCollection<JobDiscipline> disciplines) {
        this.disciplines = disciplines;
    }

    public boolean isHasRecruiter() {
        return hasRecruiter;
    }

    public void setHasRecruiter(boolean hasRecruiter) {
        this.hasRecruiter = hasRecruiter;
    }

    public String getRecruiterFirstName() {
        return recruiterFirstName;
    }

    public void setRecruiterFirstName(String recruiterFirstName) {
        this.recruiterFirstName = recruiterFirstName;
    }

    public String getRecruiterLastName() {
        return recruiterLastName;
    }

    public void setRecruiterLastName(String recruiterLastName) {
        this.recruiterLastName = recruiterLastName;
    }

    public String getRecruiterTitle() {
        return recruiterTitle;
    }

    public void setRecruiterTitle(String recruiterTitle) {
        this.recruiterTitle = recruiterTitle;
    }

    public String getRecruiterCompany() {
        return recruiterCompany;
    }

    public void setRecruiterCompany(String recruiterCompany) {
        this.recruiterCompany = recruiterCompany;
    }

    public String getRecruiterCity() {
        return recruiterCity;
    }

    public void setRecruiterCity(String recruiterCity) {
        this.recruiterCity = recruiterCity;
    }

    public String getRecruiterState() {
        return recruiterState;
    }

    public void setRecruiterState(String recruiterState) {
        this.recruiterState = recruiterState;
    }

    public String getRecruiterZipcode() {
        return recruiterZipcode;
    }

    public void setRecruiterZipcode(String recruiterZipcode) {
        this.recruiterZipcode = recruiterZipcode;
    }

    public boolean isRecruiterDetailsVisible() {
        return recruiterDetailsVisible;
    }

    public void setRecruiterDetailsVisible(boolean recruiterDetailsVisible) {
        this.recruiterDetailsVisible = recruiterDetailsVisible;
    }

    public String getRecruiterImageUrl() {
        return recruiterImageUrl;
    }

    public void setRecruiterImageUrl(String recruiterImageUrl) {
        this.recruiterImageUrl = recruiterImageUrl;
    }


    // A job can be saved only while it has no saved, liked or applied link.
    public boolean canBeSaved() {
        return savedJob == null && likedJob == null && appliedJob == null;
    }

    public boolean canBeUnsaved() {
        return isSaved();
    }

    // The saved link is not checked, so a saved job can still be liked as long as it is neither
    // liked nor applied.
    public boolean canBeLiked() {
        return likedJob == null && appliedJob == null;
    }

    public boolean isSaved() {
        return savedJob != null;
    }

    public boolean isLiked() {
        return likedJob != null;
    }

    public boolean isApplied() {
        return appliedJob != null;
    }

    public SavedJob getSavedJob() {
        return savedJob;
    }

    public LikedJob getLikedJob() {
        return likedJob;
    }

    public AppliedJob getAppliedJob() {
        return appliedJob;
    }

    // Each status carries a string resource id for a banner; ACTIVE uses 0 to mean no banner,
    // which hasBannerResource tests.
    public enum JobStatus {
        ACTIVE(0),
        FILLED(R.string.job_filled),
        EXPIRED(R.string.job_expired);

        private int bannerResource;

        JobStatus(int bannerResource) {
            this.bannerResource = bannerResource;
        }

        public int getBannerResource() {
            return bannerResource;
        }

        public boolean hasBannerResource() {
            return this.bannerResource != 0;
        }

        /**
         * Compares case-insensitively against the constant names, so "filled" and "FILLED" both
         * match; any other text maps to ACTIVE. statusString must not be null, since
         * equalsIgnoreCase is called on it.
         */
        public static JobStatus fromString(String statusString) {
            if (statusString.equalsIgnoreCase(FILLED.toString())) {
                return FILLED;
            } else if (statusString.equalsIgnoreCase(EXPIRED.toString())) {
                return EXPIRED;
            } else {
                return ACTIVE;
            }
        }
    }
}
