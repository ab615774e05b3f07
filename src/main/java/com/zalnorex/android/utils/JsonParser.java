package com.zalnorex.android.utils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.applicant.ApplicantDiscipline;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.jobseeker.ProfileStatus;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON responses into database model objects. Every method is static. A required
 * field that is missing or has the wrong type makes org.json throw JSONException, and that ends
 * the whole parse, not just the current item. Fields read with opt* come back empty instead:
 * optString gives "" and optJSONArray/optJSONObject give null.
 */
public class JsonParser {

	private static Gson gson = null;
	
	/**
	 * The shared Gson instance is created on first use and reused by every Gson-based parse below.
	 */
	private static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
	
	/**
	 * Parse a JSON Job list response from the server. Job, JobDiscipline.
	 * @param jobListFromServer JSONObject containing the following fields: jobs
	 * @param jobListToPopulate a list of Job
	 * @param jobDiscListToPopulate a list of JobDiscipline
	 * @param actionDateMap a Map containing key: jobId and value: Job Action date
	 * @throws org.json.JSONException
	 */
	public static void parseJobList(JSONObject jobListFromServer, List<Job> jobListToPopulate,
			List<JobDiscipline> jobDiscListToPopulate, Map<String, Date> actionDateMap) throws JSONException {
		// A missing "jobs" array leaves the lists and map untouched and is not an error. Any other
		// missing required field inside a job throws.
		JSONArray jobsArray = jobListFromServer.optJSONArray("jobs");
		if (jobsArray != null) {
			for (int i = 0; i < jobsArray.length(); i++) {
				final JSONObject jobSourceTupleJsonObject = jobsArray.getJSONObject(i);
				// Each array entry is a tuple. The "job" object holds the job itself, and "source"
				// and "action" sit beside it at tuple level.
				final JSONObject jobJsonObject = jobSourceTupleJsonObject.getJSONObject("job");
				
				Job job = parseJob(jobJsonObject);		
				
				// hasRecruiter is read from the job's own "source" object. The recruiter details,
				// however, come from the tuple-level "source", which must then contain a
				// "recruiter" object or the parse throws.
				if (job.isHasRecruiter()) {
					final JSONObject sourceJsonObject = jobSourceTupleJsonObject.getJSONObject("source");
					parseJobRecruiterInfo(job, sourceJsonObject);
				}
				//Add job to jobListToPopulate
				jobListToPopulate.add(job);
				// "action" is optional. When either it or the map is absent, no action date is
				// recorded for this job.
				final JSONObject action = jobSourceTupleJsonObject.optJSONObject("action");
				if (actionDateMap != null && action != null) {
					// The map is keyed by job id, so a job listed twice keeps only the date of its
					// last entry.
					actionDateMap.put(job.getId(), ZalnoRexDateUtils.parseActionDate(action));
				}
				
				//Parse disciplines
				if(jobDiscListToPopulate != null) {
					final List<JobDiscipline> jobDisciplines = parseJobDisciplines(jobJsonObject, job);
					jobDiscListToPopulate.addAll(jobDisciplines);
				}			
			}
		} 
	}
	
	/**
	 * Parse a JSON Job object returning a Job
	 * @param jobJsonObject JSONObject
	 * @return Job
	 * @throws org.json.JSONException
	 */
	private static Job parseJob(JSONObject jobJsonObject) throws JSONException {
		// "location", "company", "compensation" and "source" are required here. "company" must
		// also contain "industry" with an integer "id". Scalar fields read with optString become
		// "" when absent.
		final JSONObject locationJson = jobJsonObject.getJSONObject("location");
		// The Job is constructed from the location object's "id", and that value is what getId()
		// later returns as the key in actionDateMap.
		final Job job = new Job(locationJson.optString("id"));
		job.setLocation(locationJson.optString("text"));
		job.setTitle(jobJsonObject.optString("title"));
		job.setDescription(jobJsonObject.optString("description"));
		String status = jobJsonObject.optString("status");
		// The raw status string, which may be "", is handed to Job.JobStatus.fromString, which
		// decides how unknown values are treated.
		job.setStatus(Job.JobStatus.fromString(status));
		job.setPublishDate(jobJsonObject.optString("publishDate"));
		job.setReportsTo(jobJsonObject.optString("reportsTo"));
		
		//company data
		final JSONObject companyJson = jobJsonObject.getJSONObject("company");
		job.setCompanyName(companyJson.optString("name"));
		job.setCompanyIndustry(new Industry(companyJson.getJSONObject("industry").getInt("id")));
		// Without the has() check, the employee count would be set to "". With it, an absent count
		// leaves the Job's default in place.
		if (companyJson.has("employees")) {
			job.setCompanyEmployees(companyJson.optString("employees"));
		}
		
		//compensation data
		final JSONObject compensationJson = jobJsonObject.getJSONObject("compensation");
		job.setCompensationTotal(compensationJson.optString("total"));
		job.setCompensationBonus(compensationJson.optString("bonus"));
		job.setCompensationOther(compensationJson.optString("other"));
		
		//years of experience
		job.setYearsExperience(jobJsonObject.optString("yearsExperience"));
		
		//recruiter info
		final JSONObject sourceJsonObject = jobJsonObject.getJSONObject("source");
		final boolean hasRecruiter = sourceJsonObject.getBoolean("hasRecruiter");
		job.setHasRecruiter(hasRecruiter);

		return job;
	}

	/**
	 * Parse the recruiter info from the given JSONObject. They are supposed to be part of a job.
	 * @param job Job
	 * @param sourceJsonObject JSONObject "source" contained in job or jobSourceTuple.
	 * @throws org.json.JSONException
	 */
	private static void parseJobRecruiterInfo(Job job, JSONObject sourceJsonObject) throws JSONException {
		// A "recruiter" object is required once hasRecruiter is true. "detailsVisible" is also
		// required and must be a boolean.
		final JSONObject recruiterJsonObject = sourceJsonObject.getJSONObject("recruiter");		
		
		job.setRecruiterFirstName(recruiterJsonObject.optString("firstName"));
		job.setRecruiterLastName(recruiterJsonObject.optString("lastName"));
		job.setRecruiterTitle(recruiterJsonObject.optString("title"));
		job.setRecruiterCompany(recruiterJsonObject.optString("company"));
		
		// The location is optional. When it is absent, the city, state and zip code keep the Job's
		// defaults rather than becoming "".
		if (recruiterJsonObject.has("location")) {
			JSONObject recruiterLocationJsonObject = recruiterJsonObject.getJSONObject("location");
			job.setRecruiterCity(recruiterLocationJsonObject.optString("city"));
			job.setRecruiterState(recruiterLocationJsonObject.optString("state"));
			job.setRecruiterZipcode(recruiterLocationJsonObject.optString("zipCode"));
		}
		
		job.setRecruiterDetailsVisible(recruiterJsonObject.getBoolean("detailsVisible"));
		job.setRecruiterImageUrl(recruiterJsonObject.optString("imageUrl"));		
	}

	/**
	 * Parse job disciplines from the given JSONObject.
	 * @param jobJsonObject JSONObject "job" containing the field "disciplines" (Array)
	 * @param job Job
	 * @return an ArrayList of JobDiscipline linked to the job
	 * @throws org.json.JSONException
	 */
	private static ArrayList<JobDiscipline> parseJobDisciplines(JSONObject jobJsonObject, Job job) throws JSONException {
		ArrayList<JobDiscipline> jobDisciplines = new ArrayList<JobDiscipline>();
		// "disciplines" is required on every job parsed with a discipline list. An empty array
		// yields an empty list.
		JSONArray disciplinesArray = jobJsonObject.getJSONArray("disciplines");
		
		for (int j = 0; j < disciplinesArray.length(); j++) {
			final JSONObject discipline = disciplinesArray.getJSONObject(j);
			final JobDiscipline jobDiscipline = new JobDiscipline();
			jobDiscipline.setJob(job);
			// Only the id is taken. The resulting Discipline is a reference carrying the id and
			// nothing more.
			jobDiscipline.setDiscipline(new Discipline(discipline.getInt("id")));					
			jobDisciplines.add(jobDiscipline);
		}
		
		return jobDisciplines;
	}
	
	/**
	 * Parse compensations from the given JSONObject.
	 * @param compensationJsonObject a JSON object with the following fields: "compensations" (Array)
	 * @return an ArrayList of (parsed) Compensations
	 * @throws JSONException
	 */
	public static ArrayList<Compensation> parseCompensations(JSONObject compensationJsonObject)
            throws JSONException {
		final ArrayList<Compensation> compensationArrayList = new ArrayList<Compensation>();
		JSONArray compensations = compensationJsonObject.getJSONArray("compensations");
		for (int i = 0; i < compensations.length(); i++) {
			JSONObject compensationJson = compensations.getJSONObject(i);
			// Each element is re-serialised to a string so Gson can map it onto Compensation by
			// field name. Keys Gson cannot match are ignored.
			Compensation compensation = getGson().fromJson(compensationJson.toString(), Compensation.class);  
            compensationArrayList.add(compensation);
		} 
        return compensationArrayList;
	}
	
	/**
	 * Parse educationDegrees from the given JSONObject.
	 * @param educationDegreeJsonObject a JSON object with the following fields: "degrees" (Array)
	 * @return an ArrayList of (parsed) EducationDegree
	 * @throws JSONException
	 */
	public static ArrayList<EducationDegree> parseEducationDegrees(JSONObject educationDegreeJsonObject) 
			throws JSONException {		
		final ArrayList<EducationDegree> educationDegreeArrayList = new ArrayList<EducationDegree>();
		JSONArray educationDegrees = educationDegreeJsonObject.getJSONArray("degrees");
		for (int i = 0; i < educationDegrees.length(); i++) {
			JSONObject degreeJson = educationDegrees.getJSONObject(i);
			EducationDegree degree = getGson().fromJson(degreeJson.toString(), EducationDegree.class);  
            educationDegreeArrayList.add(degree);
		} 
        return educationDegreeArrayList;
	}
	
	/**
	 * Parse job function from the given JSONObject.
	 * @param functionJsonObject a JSON object with the following fields: "jobFunction" (Object)
	 * @return a parsed function
	 * @throws JSONException
	 */
	public static Function parseFunction(JSONObject functionJsonObject) throws JSONException {
		// "jobFunction" must be an object. Its fields are mapped onto Function by Gson.
		return getGson().fromJson(functionJsonObject.getJSONObject("jobFunction").toString(), Function.class);  		
	}
	
	/**
	 * Parse a list of disciplines from the given JSONObject. 
	 * @param disciplinesJsonObject a JSON object with the following fields: "disciplines" (Array)
	 * @param parentFunction the parent function for the list of disciplines
	 * @return an ArrayList of (parsed) Disciplines
	 * @throws JSONException
	 */
	public static List<Discipline> parseDisciplines(JSONObject disciplinesJsonObject, Function parentFunction) throws JSONException {
        final ArrayList<Discipline> disciplineArrayList = new ArrayList<Discipline>();
        JSONArray disciplines = disciplinesJsonObject.getJSONArray("disciplines");
        for (int j = 0; j < disciplines.length(); j++) {
            final JSONObject disciplineJson = disciplines.getJSONObject(j);
            final Discipline discipline = getGson().fromJson(disciplineJson.toString(), Discipline.class);  
	        // The parent is attached after Gson builds the object, because the JSON has no field
	        // for it. Every discipline in the list shares the same parent instance.
	        discipline.setParentFunction(parentFunction);
	        disciplineArrayList.add(discipline);
        }
        return disciplineArrayList;
	}
	
	/**
	 * Parse work experiences from the given JSONObject.
	 * @param workExperiencesJsonObject a JSON object with the optional field: "workExperiences" (Array)
	 * @return an ArrayList of (parsed) WorkExperiences
	 * @throws JSONException
	 */
	public static ArrayList<WorkExperience> parseWorkExperiences(JSONObject workExperiencesJsonObject) throws JSONException {
		final ArrayList<WorkExperience> workExperienceArrayList = new ArrayList<WorkExperience>();
		// Unlike the other list parsers, a missing array here yields an empty list instead of
		// throwing.
		if (workExperiencesJsonObject.has("workExperiences")) {
			JSONArray workExperiences = workExperiencesJsonObject.getJSONArray("workExperiences");
			for (int i = 0; i < workExperiences.length(); i++) {
				JSONObject workExperienceJson = workExperiences.getJSONObject(i);
				WorkExperience workExperience = getGson().fromJson(workExperienceJson.toString(), WorkExperience.class);  
				workExperienceArrayList.add(workExperience);
			} 
		}
        return workExperienceArrayList;
	}
	
	/**
	 * Parse a sector from the given JSONObject.
	 * @param sectorJsonObject a JSON object with the following fields: "sector" (Name)
	 * @param id the id of the sector
	 * @return parsed Sector
	 */
	public static Sector parseSector(JSONObject sectorJsonObject, int id){
		final Sector sector = new Sector();
		sector.setId(id);
		sector.setName(sectorJsonObject.optString("sector"));
        return sector;
	}
	
	/**
	 * Parse a list of industries from the given JSONObject. 
	 * @param industriesJsonObject a JSON object with the following fields: "industries" (Array)
	 * @param parentSector the parent sector for the list of industries
	 * @return an ArrayList of (parsed) Industries
	 * @throws JSONException
	 */
	public static List<Industry> parseIndustries(JSONObject industriesJsonObject, Sector parentSector) throws JSONException {
		final ArrayList<Industry> industryArrayList = new ArrayList<Industry>();
        JSONArray industries = industriesJsonObject.getJSONArray("industries");
        for (int j = 0; j < industries.length(); j++) {
            final JSONObject industryJsonObject = industries.getJSONObject(j);
            final Industry industry = getGson().fromJson(industryJsonObject.toString(), Industry.class);    
            // The same parentSector instance is shared by every industry in the result.
            industry.setParentSector(parentSector);
	        industryArrayList.add(industry);
        }
        return industryArrayList;
	}
	
	/**
	 * Parse a JobseekerProfile from the given JSONObject
	 * @param jobseekerProfileJSON JSONObject with the following fields: jobseekerId (Number), profileStatus (String),
     * subscribeDate (String), name (object), contact (object), careerHistory (object), careerTarget (object)
	 * @return parsed jobseeker profile, including objects referenced
	 * @throws JSONException
	 */
	public static JobseekerProfile parseJobseekerProfile(JSONObject jobseekerProfileJSON) throws JSONException {
		JobseekerProfile jobseekerProfile = new JobseekerProfile();
		jobseekerProfile.setJobseekerId(jobseekerProfileJSON.getInt("jobseekerId"));
		// valueOf requires the exact enum constant name, including case. An unknown status throws
		// IllegalArgumentException rather than JSONException.
		String profileStatusString = jobseekerProfileJSON.getString("profileStatus");
		jobseekerProfile.setProfileStatus(ProfileStatus.valueOf(profileStatusString));
		// The pattern expects an ISO-style timestamp with an RFC 822 offset, for example
		// "...T10:20:30-0500". A colon in the offset, or a trailing "Z", does not match.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			Date subscribeDate = dateFormat.parse(jobseekerProfileJSON.getString("subscribeDate"));
            jobseekerProfile.setSubscribeDate(subscribeDate);
		} catch (ParseException e) {
			Crashlytics.logException(e);
		}
        jobseekerProfile.setSearchable(jobseekerProfileJSON.getBoolean("isSearchable"));

		JSONObject nameObject = jobseekerProfileJSON.getJSONObject("name");
		jobseekerProfile.setFirstName(nameObject.getString("first"));
		jobseekerProfile.setLastName(nameObject.getString("last"));

		JSONObject contactObject = jobseekerProfileJSON.getJSONObject("contact");
        // Every contact field is read with getString and is therefore required. A JSON null
        // arrives as the text "null".
        jobseekerProfile.setEmail(contactObject.getString("email"));
		jobseekerProfile.setMobilePhone(contactObject.getString("mobilePhone"));
        jobseekerProfile.setCity(contactObject.getString("city"));
        jobseekerProfile.setState(contactObject.getString("state"));
        jobseekerProfile.setZipCode(contactObject.getString("zipCode"));

		JSONObject careerHistoryObject = jobseekerProfileJSON.getJSONObject("careerHistory");
		// Most recent compensation
		JSONObject mostRecentCompensationObject = careerHistoryObject.getJSONObject("mostRecentCompensation");
		// The id is read as a string and parsed, so both "12" and 12 are accepted. A non-numeric
		// id throws NumberFormatException, which is not a JSONException.
		int mostRecentCompensationId = Integer.parseInt(mostRecentCompensationObject.getString("id"));
        Compensation mostRecentCompensation = new Compensation();
        mostRecentCompensation.setId(mostRecentCompensationId);
		mostRecentCompensation.setLowerLimit(mostRecentCompensationObject.getInt("lowerLimit"));
		jobseekerProfile.setMostRecentCompensation(mostRecentCompensation);
		// Work experience
		if (careerHistoryObject.has("workExperience")) {
			int workExperienceId = careerHistoryObject.getJSONObject("workExperience").getInt("id");
			WorkExperience workExperience = new WorkExperience();
			workExperience.setId(workExperienceId);
			jobseekerProfile.setWorkExperience(workExperience);
        }
        // Education
		if (careerHistoryObject.has("highestDegree")) {
			JSONObject highestDegreeObject = careerHistoryObject.getJSONObject("highestDegree");
            int highestDegreeId = highestDegreeObject.getInt("id");
			EducationDegree highestDegree = new EducationDegree();
			highestDegree.setId(highestDegreeId);
			jobseekerProfile.setHighestDegree(highestDegree);
		}

		JSONObject careerTargetObject = jobseekerProfileJSON.getJSONObject("careerTarget");
		jobseekerProfile.setTargetJobTitle(careerTargetObject.getString("title"));
		// Compensation
		if (careerTargetObject.has("compensation")) {
			JSONObject targetCompensationObject = careerTargetObject.getJSONObject("compensation");
			int targetCompensationId = Integer.parseInt(targetCompensationObject.getString("id"));
			Compensation targetCompensation = new Compensation();
			targetCompensation.setId(targetCompensationId);
			targetCompensation.setLowerLimit(targetCompensationObject.getInt("lowerLimit"));
			jobseekerProfile.setTargetCompensation(targetCompensation);
        }
		// Location
		if (careerTargetObject.has("locations")) {
			JSONArray targetLocationArray = careerTargetObject.getJSONArray("locations");
			// Only the first location is kept. An empty array leaves the target location and
			// radius unset.
			if (targetLocationArray.length() > 0) {
				JSONObject targetLocationObject = targetLocationArray.getJSONObject(0);
				jobseekerProfile.setTargetLocation(targetLocationObject.getString("text"));
				jobseekerProfile.setTargetRadius(targetLocationObject.getInt("radius"));
				Crashlytics.log("JSONParser Saving target location of " + jobseekerProfile.getTargetLocation() + " and radius " + jobseekerProfile.getTargetRadius());
			}
		}
		
		return jobseekerProfile;
	}
	
	/**
	 * Parse jobseeker work experiences from the given JSONObject
	 * @param jobseekerProfileJSON JSONObject with the following fields: jobseekerId (Number), profileStatus (String),
	 * subscribeDate (String), name (object), contact (object), careerHistory (object), careerTarget (object)
	 * @param jobseekerProfile JobseekerProfile to which these are associated
	 * @return List of parsed JobseekerExperience associated with the jobseekerProfile
	 * @throws JSONException
	 */
	public static List<JobseekerExperience> parseJobseekerExperiences(JSONObject jobseekerProfileJSON, JobseekerProfile jobseekerProfile) throws JSONException {
		List<JobseekerExperience> jobseekerExperiences;
		// The profile JSON is passed in, not the career history object. "careerHistory" itself is
		// required even when it has no experiences.
		if (!jobseekerProfileJSON.getJSONObject("careerHistory").has("workExperiences")) {
			jobseekerExperiences = new ArrayList<JobseekerExperience>();
		} else {
			JSONArray jobseekerExperienceArray = jobseekerProfileJSON.getJSONObject("careerHistory").getJSONArray("workExperiences");
			jobseekerExperiences = new ArrayList<JobseekerExperience>();
			for (int i = 0; i < jobseekerExperienceArray.length(); i++) {
				jobseekerExperiences.add(parseJobseekerExperience(jobseekerExperienceArray.getJSONObject(i), jobseekerProfile));
			}
		}

		return jobseekerExperiences;
	}

	/**
	 * Parse a jobseeker work experience from the given JSONObject
	 * @param experienceObject JSONObject with the following format: 
	 * {"company": "Apple", "title": "Consultant", "startDate": {"month": 1, "year": 2011}, 
	 * "endDate": {"month": 11, "year": 2012}, "industry": {"id": 31}}
	 * @param jobseekerProfile JobseekerProfile to which this is associated
	 * @return parsed JobseekerExperience associated with the jobseekerProfile
	 * @throws JSONException
	 */
	public static JobseekerExperience parseJobseekerExperience(JSONObject experienceObject, 
			JobseekerProfile jobseekerProfile) throws JSONException {
		// "company", "title" and "startDate" (with "month" and "year") are required. The month is
		// stored as given and not converted.
		JobseekerExperience jobseekerExperience = new JobseekerExperience();
		jobseekerExperience.setCompany(experienceObject.getString("company"));
		jobseekerExperience.setTitle(experienceObject.getString("title"));
		jobseekerExperience.setStartDateMonth(experienceObject.getJSONObject("startDate").getInt("month"));
		jobseekerExperience.setStartDateYear(experienceObject.getJSONObject("startDate").getInt("year"));
		// An absent endDate marks this as the current position. When it is present, both its month
		// and year are required.
		if (experienceObject.has("endDate")) {
			jobseekerExperience.setEndDateMonth(experienceObject.getJSONObject("endDate").getInt("month"));
			jobseekerExperience.setEndDateYear(experienceObject.getJSONObject("endDate").getInt("year"));						
			jobseekerExperience.setCurrentExperience(false);
		} else {
			jobseekerExperience.setCurrentExperience(true);
		}
		// The industry is optional. When present, only its id is kept.
		if (experienceObject.has("industry")) {
			Industry industry = new Industry();
			industry.setId(experienceObject.getJSONObject("industry").getInt("id"));
			jobseekerExperience.setIndustry(industry);
		}
		jobseekerExperience.setJobseekerProfile(jobseekerProfile);

		return jobseekerExperience;
	}

	/**
	 * Parse jobseeker target disciplines from the given JSONObject
	 * @param jobseekerProfileJSON JSONObject with the following fields: jobseekerId (Number), profileStatus (String),
	 * subscribeDate (String), name (object), contact (object), careerHistory (object), careerTarget (object)
	 * @param jobseekerProfile JobseekerProfile to which these are associated
	 * @return List of parsed JobseekerTargetDiscipline associated with the jobseekerProfile
	 * @throws JSONException
	 */
	public static List<JobseekerTargetDiscipline> parseJobseekerTargetDisciplines(JSONObject jobseekerProfileJSON, JobseekerProfile jobseekerProfile) throws JSONException {
		List<JobseekerTargetDiscipline> jobseekerTargetDisciplines;
		// A missing "disciplines" array gives an empty list. "careerTarget" itself must exist.
		if (!jobseekerProfileJSON.getJSONObject("careerTarget").has("disciplines")) {
			jobseekerTargetDisciplines = new ArrayList<JobseekerTargetDiscipline>(0);
		} else {
			JSONArray jobseekerTargetDisciplineArray = jobseekerProfileJSON.getJSONObject("careerTarget").getJSONArray("disciplines");
			jobseekerTargetDisciplines = new ArrayList<JobseekerTargetDiscipline>();
			for (int i = 0; i < jobseekerTargetDisciplineArray.length(); i++) {
				JSONObject targetDisciplineObject = jobseekerTargetDisciplineArray.getJSONObject(i);
				JobseekerTargetDiscipline targetDiscipline = new JobseekerTargetDiscipline();
				targetDiscipline.setJobseekerProfile(jobseekerProfile);
				// Only the discipline id is kept. The profile is linked to each entry so the
				// entries can be stored against it.
				Discipline discipline = new Discipline(targetDisciplineObject.getInt("id"));
				targetDiscipline.setDiscipline(discipline);
				targetDiscipline.setJobseekerProfile(jobseekerProfile);
				jobseekerTargetDisciplines.add(targetDiscipline);
			}
		}

		return jobseekerTargetDisciplines;
	}

	/**
	 * Parse jobseeker target industries from the given JSONObject
	 * @param jobseekerProfileJSON JSONObject with the following fields: jobseekerId (Number), profileStatus (String),
	 * subscribeDate (String), name (object), contact (object), careerHistory (object), careerTarget (object)
	 * @param jobseekerProfile the parsed JobseekerProfile to which these are associated
	 * @return List of parsed JobseekerTargetIndustry associated with the parsed jobseekerProfile
	 * @throws JSONException
	 */
	public static List<JobseekerTargetIndustry> parseJobseekerTargetIndustries(JSONObject jobseekerProfileJSON, JobseekerProfile jobseekerProfile) throws JSONException {
		List<JobseekerTargetIndustry> jobseekerTargetIndustries;
		// A missing "industries" array gives an empty list. "careerTarget" itself must exist.
		if (!jobseekerProfileJSON.getJSONObject("careerTarget").has("industries")) {
			jobseekerTargetIndustries = new ArrayList<JobseekerTargetIndustry>(0);
		} else {
			JSONArray jobseekerTargetIndustryArray = jobseekerProfileJSON.getJSONObject("careerTarget").getJSONArray("industries");
			jobseekerTargetIndustries = new ArrayList<JobseekerTargetIndustry>();
			for (int i = 0; i < jobseekerTargetIndustryArray.length(); i++) {
				JSONObject targetIndustryObject = jobseekerTargetIndustryArray.getJSONObject(i);
				Industry industry = new Industry(targetIndustryObject.getInt("id"));
				JobseekerTargetIndustry targetIndustry = new JobseekerTargetIndustry();
				targetIndustry.setIndustry(industry);
				targetIndustry.setJobseekerProfile(jobseekerProfile);
				jobseekerTargetIndustries.add(targetIndustry);
			}
		}

		return jobseekerTargetIndustries;
	}
	
	/**
	 * Parse a JSON Applicant response from the server. Applicant, ApplicantDiscipline.
	 * @param applicantsJSON JSONObject containing the following fields: applicants
	 * @param applicantListToPopulate a list of Applicant
	 * @param applicantDisciplinesToPopulate a list of ApplicantDiscipline
	 * @param jobId associated to the applicants
	 * @return true if applicantsJSON included applicants, false otherwise
	 * @throws org.json.JSONException
	 */
	public static boolean parseApplicants(JSONObject applicantsJSON, List<Applicant> applicantListToPopulate, 
			ArrayList<ApplicantDiscipline> applicantDisciplinesToPopulate, String jobId) throws JSONException {
		// The return value lets the caller tell "no applicants array" (false) apart from an empty
		// array (true, with nothing added).
		JSONArray applicantsJSONArray = applicantsJSON.optJSONArray("applicants");
		boolean foundApplicants;
		if (applicantsJSONArray != null) {
			foundApplicants = true;
			for (int i = 0; i < applicantsJSONArray.length(); i++) {
				final JSONObject applicantJSON = applicantsJSONArray.getJSONObject(i);
				Applicant applicant = parseApplicant(applicantJSON, jobId);
				applicantListToPopulate.add(applicant);
				// Disciplines are optional per applicant. When present, they are added to the
				// shared list in applicant order.
				if (applicantJSON.has("disciplines")) {
					applicantDisciplinesToPopulate.addAll(parseApplicantDisciplines(applicantJSON));
				}
			}
		} else {
			foundApplicants = false;
		}
		return foundApplicants;
	}
	
	/**
	 * Parse a JSON Applicant object. Applicant. 
	 * @param applicantJSON JSONObject of a single applicant
	 * @param jobId - The job to which this applicant corresponds
	 * @return Parsed Applicant (not including ApplicantDisciplines)
	 * @throws org.json.JSONException
	 */
	private static Applicant parseApplicant(JSONObject applicantJSON, String jobId) throws JSONException {
		final Applicant applicant = new Applicant();
		// Each applicant needs a string "id" and an "applicationDate" object. Degree, compensation
		// and work experience are optional references holding only an id.
		applicant.setId(applicantJSON.getString("id"));
		// The applicant is linked to a new Job built from jobId, not to a Job parsed from the
		// response.
		applicant.setJob(new Job(jobId));
		applicant.setSchool(applicantJSON.optString("school"));
		applicant.setMostRecentJobTitle(applicantJSON.optString("mostRecentJobTitle"));
        if(applicantJSON.has("degree")){
            EducationDegree educationDegree = new EducationDegree();
            educationDegree.setId(applicantJSON.getJSONObject("degree").getInt("id"));
            applicant.setDegree(educationDegree);
        }
        if(applicantJSON.has("compensation")){
            Compensation compensation = new Compensation();
            compensation.setId(applicantJSON.getJSONObject("compensation").getInt("id"));
            applicant.setCompensation(compensation);
        }
        if(applicantJSON.has("workExperience")){
            WorkExperience workExperience = new WorkExperience();
            workExperience.setId(applicantJSON.getJSONObject("workExperience").getInt("id"));
            applicant.setWorkExperience(workExperience);
        }
		//Application Date
		final JSONObject applicationDateJSON = applicantJSON.getJSONObject("applicationDate");
		// Calendar months are zero-based, and day 0 rolls back to the last day of the month
		// before. For example, year 2013 with month 5 gives June day 0, which is May 31, 2013.
		final Date applicationDate = new GregorianCalendar(
				applicationDateJSON.getInt("year"), applicationDateJSON.getInt("month"), 0).getTime();
		applicant.setApplicationDate(applicationDate);	
		
		return applicant;
	}
	
	/**
	 * Parse a JSONObject for applicant disciplines
	 * @param applicantJSON
	 * @return array list of applicant disciplines
	 * @throws JSONException
	 */
	private static List<ApplicantDiscipline> parseApplicantDisciplines(JSONObject applicantJSON) throws JSONException {
		// Disciplines are linked to a separate Applicant holding only the id, not to the instance
		// returned by parseApplicant.
		List<ApplicantDiscipline> applicantDisciplines = new ArrayList<>();
		final JSONArray applicantDisciplinesArray = applicantJSON.getJSONArray("disciplines");
		Applicant dummyApplicant = new Applicant();
		dummyApplicant.setId(applicantJSON.getString("id"));
		for (int i = 0; i < applicantDisciplinesArray.length(); i++) {
			final JSONObject applicantDisciplineJSON = applicantDisciplinesArray.getJSONObject(i);
			final ApplicantDiscipline applicantDiscipline = new ApplicantDiscipline();
			applicantDiscipline.setDiscipline(new Discipline(applicantDisciplineJSON.getInt("id")));
			applicantDiscipline.setApplicant(dummyApplicant); // Linked to a placeholder applicant carrying only the id
			applicantDisciplines.add(applicantDiscipline);
		}
		return applicantDisciplines;
	}
	
	/**
	 * Reads the "values" array as a list of strings. A null object or a missing "values" yields an
	 * empty list.
	 */
	public static List<String> parseAutocompleteStringList(JSONObject listJson) throws JSONException {
		final List<String> list;
		if (listJson != null && listJson.has("values")) {
			String arrayString = listJson.getJSONArray("values").toString();
			// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
			// build an ArrayList of String.
			Type arrayListStringType = new TypeToken<ArrayList<String>>(){}.getType();
			list = getGson().fromJson(arrayString, arrayListStringType);
		} else {
			list = new ArrayList<>();
		}
		return list;
	}
}
