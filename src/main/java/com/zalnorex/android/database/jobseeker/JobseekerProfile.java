/*
 * Holds a jobseeker's profile as an ORMLite row: contact details, current location, career history
 * and job-search targets. The compensation, work-experience and degree references hold only ids in
 * the row, and their getters return the full objects from StaticDataMemoryCache. Three eager
 * collections hold the experiences and the target industries and disciplines; the package* methods
 * reduce the target collections to id sets. The has* predicates test single fields and are
 * combined into two readiness checks, one for liking jobs and one for basic matching.
 */
package com.zalnorex.android.database.jobseeker;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The model class representation for JobseekerProfile. This class is
 * implicitly mapped to a table in the DB labeled as {@code jobseeker_profile}.
 */
@DatabaseTable(tableName = "jobseeker_profile")
public class JobseekerProfile {

    /**
     * Database-generated key for the profile row, distinct from jobseekerId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored as a plain int, not a foreign reference.
     */
    @DatabaseField
    private int jobseekerId;

    @DatabaseField
    private ProfileStatus profileStatus;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String email;

    @DatabaseField
    private String mobilePhone;

    @DatabaseField
    private String city;

    @DatabaseField
    private String state;

    @DatabaseField
    private String zipCode;

    /**
     * Only the id is filled when this row is queried, so getMostRecentCompensation resolves the
     * full object through the cache.
     */
    @DatabaseField(foreign = true)
    private Compensation mostRecentCompensation;

    @DatabaseField(foreign = true)
    private WorkExperience workExperience;

    @DatabaseField(foreign = true)
    private EducationDegree highestDegree;

    /**
     * Eager, so all experience rows load with the profile; their canBeNull=false link back makes
     * each belong to exactly one profile.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<JobseekerExperience> jobseekerExperiences;

    @DatabaseField
    private String targetJobTitle;

    @DatabaseField(foreign = true)
    private Compensation targetCompensation;

    @DatabaseField
    private String targetLocation;

    /**
     * A plain int that defaults to 0 when never set; no readiness check looks at it.
     */
    @DatabaseField
    private int targetRadius;

    /**
     * Eager collection of target industries, loaded with the profile and reduced to ids by
     * packageTargetIndustries.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<JobseekerTargetIndustry> targetIndustries;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<JobseekerTargetDiscipline> targetDisciplines;

    @DatabaseField
    private Date subscribeDate;

    @DatabaseField
    private boolean searchable;

    public JobseekerProfile() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJobseekerId() {
        return jobseekerId;
    }

    public void setJobseekerId(int jobseekerId) {
        this.jobseekerId = jobseekerId;
    }

    public ProfileStatus getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(ProfileStatus profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Each reference getter returns what the cache holds for the stored id, or null when nothing
     * is stored, so callers get the full object.
     */
    public Compensation getMostRecentCompensation() {
        return mostRecentCompensation != null ? StaticDataMemoryCache.getCompensation(mostRecentCompensation.getId()) : null;
    }

    public void setMostRecentCompensation(Compensation mostRecentCompensation) {
        this.mostRecentCompensation = mostRecentCompensation;
    }

    public WorkExperience getWorkExperience() {
        return workExperience != null ? StaticDataMemoryCache.getWorkExperience(workExperience.getId()) : null;
    }

    public void setWorkExperience(WorkExperience workExperience) {
        this.workExperience = workExperience;
    }

    public EducationDegree getHighestDegree() {
        return highestDegree != null ? StaticDataMemoryCache.getEducationDegree(highestDegree.getId()) : null;
    }

    public void setHighestDegree(EducationDegree highestDegree) {
        this.highestDegree = highestDegree;
    }

    public ForeignCollection<JobseekerExperience> getJobseekerExperiences() {
        return jobseekerExperiences;
    }

    public void setJobseekerExperiences(ForeignCollection<JobseekerExperience> jobseekerExperiences) {
        this.jobseekerExperiences = jobseekerExperiences;
    }

    public String getTargetJobTitle() {
        return targetJobTitle;
    }

    public void setTargetJobTitle(String targetJobTitle) {
        this.targetJobTitle = targetJobTitle;
    }

    public Compensation getTargetCompensation() {
        return targetCompensation != null ? StaticDataMemoryCache.getCompensation(targetCompensation.getId()) : null;
    }

    public void setTargetCompensation(Compensation targetCompensation) {
        this.targetCompensation = targetCompensation;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }

    public int getTargetRadius() {
        return targetRadius;
    }

    public void setTargetRadius(int targetRadius) {
        this.targetRadius = targetRadius;
    }

    public ForeignCollection<JobseekerTargetIndustry> getTargetIndustries() {
        return targetIndustries;
    }

    /**
     * Collects the industry id of each entry; HashSet collapses duplicate ids. targetIndustries
     * and each entry's industry must be non-null, or this throws NullPointerException.
     */
    public Set<Integer> packageTargetIndustries() {
        Set<Integer> industryIdSet = new HashSet<Integer>();

        for (JobseekerTargetIndustry targetIndustry : targetIndustries) {
            industryIdSet.add(targetIndustry.getIndustry().getId());
        }

        return industryIdSet;
    }

    public void setTargetIndustries(ForeignCollection<JobseekerTargetIndustry> targetIndustries) {
        this.targetIndustries = targetIndustries;
    }

    public ForeignCollection<JobseekerTargetDiscipline> getTargetDisciplines() {
        return targetDisciplines;
    }

    /**
     * Same reduction as packageTargetIndustries, over disciplines, with the same non-null
     * requirements.
     */
    public Set<Integer> packageTargetDisciplines() {
        Set<Integer> disciplineIdSet = new HashSet<Integer>();

        for (JobseekerTargetDiscipline targetDiscipline : targetDisciplines) {
            disciplineIdSet.add(targetDiscipline.getDiscipline().getId());
        }

        return disciplineIdSet;
    }

    public void setTargetDisciplines(ForeignCollection<JobseekerTargetDiscipline> targetDisciplines) {
        this.targetDisciplines = targetDisciplines;
    }

    public Date getSubscribeDate() {
        return subscribeDate;
    }

    public void setSubscribeDate(Date subscribeDate) {
        this.subscribeDate = subscribeDate;
    }

    public boolean isSearchable() {
        return this.searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    /**
     * Tests the raw field, not the cache result, unlike hasMostRecentCompensation and
     * hasTargetCompensation.
     */
    public boolean hasHighestDegree() {
        return this.highestDegree != null;
    }

    public boolean hasWorkExperience() {
        return this.workExperience != null;
    }

    public boolean hasFirstName() {
        return isNotBlank(this.firstName);
    }

    public boolean hasLastName() {
        return isNotBlank(this.lastName);
    }

    public boolean hasMobilePhone() {
        return isNotBlank(this.mobilePhone);
    }

    public boolean hasEmail() {
        return isNotBlank(this.email);
    }

    /**
     * All three parts must be non-blank; a zip code alone does not count as a location.
     */
    public boolean hasCurrentLocation() {
        return isNotBlank(this.zipCode) && isNotBlank(this.city) && isNotBlank(this.state);
    }

    /**
     * Goes through the cache getter, so it is false when the stored id has no cache entry even if
     * the field is set.
     */
    public boolean hasMostRecentCompensation() {
        return getMostRecentCompensation() != null;
    }

    /**
     * Whitespace-only strings count as blank, because length is measured after trim.
     */
    private boolean isNotBlank(String stringToCheck) {
        return stringToCheck != null && stringToCheck.trim().length() > 0;
    }

    /**
     * A non-null but empty collection counts as no history.
     */
    public boolean hasCareerHistory() {
        return jobseekerExperiences != null && jobseekerExperiences.size() > 0;
    }

    public boolean hasTargetJobTitle() {
        return isNotBlank(this.targetJobTitle);
    }

    public boolean hasTargetLocation() {
        return isNotBlank(this.targetLocation);
    }

    public boolean hasTargetCompensation() {
        return this.getTargetCompensation() != null;
    }

    public boolean hasTargetDisciplines() {
        return targetDisciplines != null && targetDisciplines.size() > 0;
    }

    public boolean hasTargetIndustries() {
        return this.targetIndustries != null && this.targetIndustries.size() > 0;
    }

    public boolean hasJobseekerExperience() {
        return this.jobseekerExperiences != null && this.jobseekerExperiences.size() > 0;
    }

    /**
     * Needs both names, work experience, highest degree and at least one career entry; contact
     * details and targets are not checked.
     */
    public boolean isProfileFinishedForLiking() {
        return hasFirstName()
                && hasLastName()
                && hasWorkExperience()
                && hasHighestDegree()
                && hasJobseekerExperience();
    }

    /**
     * Needs a target title, target location, a target compensation found in the cache and a full
     * current location; targetRadius, industries and disciplines play no part.
     */
    public boolean hasCompletedBasicMatchingProfile() {
        return hasTargetJobTitle()
                && hasTargetLocation()
                && hasTargetCompensation()
                && hasCurrentLocation();
    }
}
