/*
 * Applies matching-preference changes for a user who is not logged in by updating the local
 * JobseekerProfile rows through ORMLite. Each save method first compares the updated profile with
 * the current one and does nothing when that field is unchanged. Otherwise it validates, writes,
 * and reports problems as a map from error category to message, left empty when all went well.
 * Location changes are checked by a server request before anything is written, and a job-title
 * change can start a discipline-suggestion request. No method here throws
 * UnauthorizedRequestException, although the interface allows it.
 */
package com.zalnorex.android.fragments.matchingpreferences;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.GetDisciplineSuggestionsRequest;
import com.zalnorex.android.http.ValidateTargetLocationRequest;
import com.zalnorex.android.utils.ErrorMessageLookup;
import com.zalnorex.android.utils.matchingprofile.MatchingPreferencesErrorCategory;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class GuestMatchingProfileUpdater implements MatchingProfileUpdater{
  private static final String TAG = GuestMatchingProfileUpdater.class.getName();
  private Context context;

  /**
   * The context is kept for every later call; nothing is loaded until a save method runs.
   */
  public GuestMatchingProfileUpdater(Context context) {
    this.context = context;
  }

  @Override
  public Map<MatchingPreferencesErrorCategory, String> saveTargetJobTitle(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile){
    Map<MatchingPreferencesErrorCategory,String> errorMessagesMap = new HashMap<>();
    // An unchanged title returns the empty map at once, with no validation and no write.
    if (updatedMatchingProfile.hasDifferentTargetJobTitle(currentMatchingProfile)) {
      Crashlytics.log("updateTargetJobTitle");
      errorMessagesMap.putAll(validateTargetJobTitle(updatedMatchingProfile.getTargetJobTitle()));
      if(errorMessagesMap.isEmpty()) {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setTargetJobTitle(updatedMatchingProfile.getTargetJobTitle());

        try {
          Dao<JobseekerProfile, Integer> profileDao = DatabaseHelper.getInstance(context)
              .getJobseekerProfileDao();
          profileDao.update(jobseekerProfile);

          // Suggestions are requested only when the user has picked no disciplines. A failure
          // there is logged and not reported, so the title save still counts as a success.
          if (!updatedMatchingProfile.hasTargetDisciplines()) {
            try {
              new GetDisciplineSuggestionsRequest(context, updatedMatchingProfile.getTargetJobTitle()).execute();
            } catch (Exception e) {
              Crashlytics.logException(e);
            }
          }
        } catch (SQLException e) {
          Crashlytics.logException(e);
          errorMessagesMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, "An error occurred.");
        }
      }
    }
    return errorMessagesMap;
  }

  private Map<MatchingPreferencesErrorCategory, String> validateTargetJobTitle(String jobTitle) {
    HashMap<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
    String titleError = "Titles can only contain letters, periods, apostrophes or dashes.";
    // Matches any character other than ASCII letters, hyphen, period, whitespace and apostrophe:
    // 'Sr. Dev' passes, 'Dev 2' fails on the digit. The character test runs first, so a blank
    // title, which contains none of these characters, reaches the Job title required branch.
    Pattern titlePattern = Pattern.compile("[^a-zA-Z\\-\\.\\s']");
    if (titlePattern.matcher(jobTitle).find()) {
      errorMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, titleError);
    } else if (StringUtils.isBlank(jobTitle)) {
      errorMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, "Job title required");
    }
    return errorMap;
  }

  @Override
  public Map<MatchingPreferencesErrorCategory, String> saveTargetLocation(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) {
    Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<>();
    if (updatedMatchingProfile.hasDifferentTargetLocation(currentMatchingProfile)) {
      Crashlytics.log("updateTargetLocation");

      // Only blankness is checked locally; whether the place exists is left to the server request
      // below.
      errorMap.putAll(validateTargetLocation(updatedMatchingProfile.getTargetLocation()));
      if(errorMap.isEmpty()) {
        String targetLocation = updatedMatchingProfile.getTargetLocation();
        Integer targetRadius = updatedMatchingProfile.getTargetRadius();

        try{
          ValidateTargetLocationRequest validateTargetLocationRequest = new ValidateTargetLocationRequest(context, targetLocation);
          // Runs before the profile is touched, so a rejected or unreachable location leaves the
          // stored profile unchanged.
          validateTargetLocationRequest.execute();

          JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
          jobseekerProfile.setTargetLocation(targetLocation);
          jobseekerProfile.setTargetRadius(targetRadius);
          try {
            Dao<JobseekerProfile, Integer> profileDao = DatabaseHelper.getInstance(context).getJobseekerProfileDao();
            profileDao.update(jobseekerProfile);
            Crashlytics.log(getClass().getName() + " Saving target location of " + targetLocation + " and radius " + targetRadius);
          } catch (SQLException e) {
            Crashlytics.logException(e);
            errorMap.put(MatchingPreferencesErrorCategory.LOCATION, "An error occurred.");
          }

        } catch (PermanentException e) {
          if (e instanceof BadRequestException) {
            BadRequestException exception = (BadRequestException) e;
            // Each error code is turned into text, and every piece is appended with a leading
            // space. Codes giving 'Bad zip' and 'Unknown area' therefore produce ' Bad zip Unknown
            // area'.
            String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context, exception.getErrorCodes());
            String errorString = "";
            for (String message : errorMessages) {
              errorString += " " + message;
            }
            errorMap.put(MatchingPreferencesErrorCategory.LOCATION, errorString);
          } else {
            // Any other permanent failure gets one generic message, without looking at error
            // codes.
            errorMap.put(MatchingPreferencesErrorCategory.LOCATION, "The location entered is not valid");
          }
        } catch (TransientException e) {
          // A transient failure is reported under NO_INTERNET rather than LOCATION.
          addNoInternetError(errorMap);
        }
      }
    }
    return errorMap;
  }

  /**
   * A null or whitespace-only location fails here, so the request above never receives it.
   */
  private Map<MatchingPreferencesErrorCategory, String> validateTargetLocation(String targetLocation) {
    Map<MatchingPreferencesErrorCategory,String> errorMap = new HashMap<>();
    if (StringUtils.isBlank(targetLocation)) {
      errorMap.put(MatchingPreferencesErrorCategory.LOCATION, "Location required");
    }
    return errorMap;
  }

  @Override
  public Map<MatchingPreferencesErrorCategory, String> saveTargetCompensation(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) {
    Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
    // Compensation has no validation or network step; a change is written straight to the profile
    // row.
    if(updatedMatchingProfile.hasDifferentTargetCompensation(currentMatchingProfile)) {
      Crashlytics.log("updateTargetCompensation");
      JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
      jobseekerProfile.setTargetCompensation(updatedMatchingProfile.getTargetCompensation());
      try {
        Dao<JobseekerProfile, Integer> profileDao = DatabaseHelper.getInstance(context).getJobseekerProfileDao();
        profileDao.update(jobseekerProfile);
      } catch (SQLException e) {
        Crashlytics.logException(e);
        errorMap.put(MatchingPreferencesErrorCategory.COMPENSATION, "An error occurred.");
      }

    }
    return errorMap;
  }

  @Override
  public Map<MatchingPreferencesErrorCategory, String> saveTargetDisciplines(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) {
    Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
    if(updatedMatchingProfile.hasDifferentTargetDisciplines(currentMatchingProfile)) {
      Crashlytics.log("updateTargetDisciplines");

      JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
      try {

        Dao<JobseekerTargetDiscipline, Integer> dao = DatabaseHelper.getInstance(context).getJobseekerTargetDisciplineDao();
        // The raw delete clears every row of the table, not only this profile's. The loop then
        // recreates one row per selected id, so an empty id list leaves the table empty.
        dao.executeRawNoArgs("delete from jobseeker_target_discipline");
        for (Integer disciplineId : updatedMatchingProfile.getTargetDisciplineIds()) {
          JobseekerTargetDiscipline jobseekerTargetDiscipline = new JobseekerTargetDiscipline();
          jobseekerTargetDiscipline.setJobseekerProfile(jobseekerProfile);
          // Only the id is set on the new Discipline; nothing else is loaded or saved for it.
          Discipline discipline = new Discipline();
          discipline.setId(disciplineId);
          jobseekerTargetDiscipline.setDiscipline(discipline);
          dao.create(jobseekerTargetDiscipline);
        }
      } catch (SQLException e) {
        Crashlytics.logException(e);
        errorMap.put(MatchingPreferencesErrorCategory.DISCIPLINES, "An error occurred.");
      }
    }
    return errorMap;
  }

  @Override
  public Map<MatchingPreferencesErrorCategory, String> saveTargetIndustries(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) {
    Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<>();
    if(updatedMatchingProfile.hasDifferentTargetIndustries(currentMatchingProfile)) {
      Crashlytics.log("updateTargetIndustries");

      JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
      try {
        Dao<JobseekerTargetIndustry, Integer> dao = DatabaseHelper.getInstance(context).getJobseekerTargetIndustryDao();
        // Same delete-then-insert as for disciplines: all rows are removed, then one row is
        // created per industry id.
        dao.executeRawNoArgs("delete from jobseeker_target_industry");
        for (Integer industryId : updatedMatchingProfile.getTargetIndustryIds()) {
          JobseekerTargetIndustry jobseekerTargetIndustry = new JobseekerTargetIndustry();
          jobseekerTargetIndustry.setJobseekerProfile(jobseekerProfile);
          Industry industry = new Industry();
          industry.setId(industryId);
          jobseekerTargetIndustry.setIndustry(industry);
          dao.create(jobseekerTargetIndustry);
        }
      } catch (SQLException e) {
        Crashlytics.logException(e);
        errorMap.put(MatchingPreferencesErrorCategory.INDUSTRIES, "An error occurred.");
      }
    }
    return errorMap;
  }

  /**
   * The key alone signals the error and its value is null. The check leaves an existing entry as
   * it is.
   */
  private void addNoInternetError(Map<MatchingPreferencesErrorCategory, String> errorMessagesMap) {
    if (!errorMessagesMap.containsKey(MatchingPreferencesErrorCategory.NO_INTERNET)) {
      errorMessagesMap.put(MatchingPreferencesErrorCategory.NO_INTERNET, null);
    }
  }
}
