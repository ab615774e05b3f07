/*
 * Saves edited matching preferences one field at a time. It compares an updated MatchingProfile
 * with the current one and sends a request only for a field that changed. Each save method returns
 * a map from error category to message, which stays empty when the field is unchanged or the save
 * succeeds. Job title and location are checked locally first and are sent only if that check finds
 * nothing. Bad-request codes become readable text through ErrorMessageLookup, and network failures
 * add one no-internet entry. An unauthorized failure is rethrown to the caller instead of going
 * into the map.
 */
package com.zalnorex.android.fragments.matchingpreferences;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.GetDisciplineSuggestionsRequest;
import com.zalnorex.android.http.PutTargetCompensationRequest;
import com.zalnorex.android.http.PutTargetDisciplinesRequest;
import com.zalnorex.android.http.PutTargetIndustriesRequest;
import com.zalnorex.android.http.PutTargetJobTitleRequest;
import com.zalnorex.android.http.PutTargetLocationRequest;
import com.zalnorex.android.http.PutTargetLocationRequestBody;
import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.utils.ErrorMessageLookup;
import com.zalnorex.android.utils.matchingprofile.MatchingPreferencesErrorCategory;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MemberMatchingProfileUpdater implements MatchingProfileUpdater {
    /**
     * Android context passed to every request and to the error message lookup.
     */
    private Context context;

    public MemberMatchingProfileUpdater(Context context) {
        this.context = context;
    }

    @Override
    public HashMap<MatchingPreferencesErrorCategory, String> saveTargetJobTitle(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException {
        HashMap<MatchingPreferencesErrorCategory, String> errorMessagesMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        // Nothing is validated or sent when the title equals the current one, so an empty map
        // comes back.
        if (updatedMatchingProfile.hasDifferentTargetJobTitle(currentMatchingProfile)) {
            // Validation runs first, and any error it reports skips the request, so the map then
            // holds only the local message.
            errorMessagesMap.putAll(validateTargetJobTitle(updatedMatchingProfile.getTargetJobTitle()));
            if (errorMessagesMap.isEmpty()) {
                try {
                    new PutTargetJobTitleRequest(context, updatedMatchingProfile.getTargetJobTitle()).execute();
                    // After a successful title save, discipline suggestions are requested only
                    // when the updated profile has no target disciplines yet.
                    if (!updatedMatchingProfile.hasTargetDisciplines()) {
                        try {
                            new GetDisciplineSuggestionsRequest(context, updatedMatchingProfile.getTargetJobTitle()).execute();
                        } catch (Exception e) {
                            // A failed suggestion request is only logged and adds nothing to the
                            // map, so the title save still counts as successful.
                            Crashlytics.logException(e);
                        }
                    }
                }
                catch (PermanentException p) {
                    // Any other permanent failure is recorded under the field with a generic
                    // message, so it is not taken for a successful save.
                    if (p instanceof BadRequestException) {
                        // Turns each server error code into a message.
                        String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,((BadRequestException) p).getErrorCodes());
                        String errorString = "";
                        // Each message is prefixed with a space, so codes giving "A" and "B"
                        // produce " A B"; an empty lookup result still stores an empty string
                        // under JOB_TITLE, so the key is present.
                        for(String error : errorMessages) {
                            errorString += " " + error;
                        }
                        errorMessagesMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, errorString);
                    } else if (p instanceof UnauthorizedRequestException) {
                        // Unauthorized failures are passed to the caller rather than turned into a
                        // message, which is why every save method declares this exception.
                        throw (UnauthorizedRequestException) p;
                    } else {
                        errorMessagesMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, "An error occurred.");
                    }
                } catch (TransientException e) {
                    // Connection-type failures are reported under NO_INTERNET rather than under
                    // the field.
                    addNoInternetError(errorMessagesMap);
                }
            }
        }
        return errorMessagesMap;
    }

    /**
     * Returns an empty map for a valid title, or a single JOB_TITLE entry otherwise.
     */
    private Map<MatchingPreferencesErrorCategory, String> validateTargetJobTitle(String jobTitle) {
        Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        String titleError = "Titles can only contain letters, periods, apostrophes or dashes.";
        // The character class allows ASCII letters, dashes, periods, whitespace and apostrophes,
        // and find() flags any character outside it, so "Sr. Engineer" passes while "C++
        // Developer" fails on the plus sign.
        Pattern pattern = Pattern.compile("[^a-zA-Z\\-\\.\\s']");
        if (pattern.matcher(jobTitle).find()) {
            errorMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, titleError);
        }
        else if (StringUtils.isBlank(jobTitle)) {
            // Reached only when no disallowed character was found, so an empty or all-space title
            // gets this message, not the character message.
            errorMap.put(MatchingPreferencesErrorCategory.JOB_TITLE, "Job title required");
        }
        return errorMap;
    }

    @Override
    public Map<MatchingPreferencesErrorCategory, String> saveTargetLocation(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException {
        Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        // An unchanged location sends nothing; when it changed, the radius travels with it in the
        // same request body.
        if (updatedMatchingProfile.hasDifferentTargetLocation(currentMatchingProfile)) {
            errorMap.putAll(validateTargetLocation(updatedMatchingProfile.getTargetLocation()));
            if (errorMap.isEmpty()) {
                try {
                    new PutTargetLocationRequest(context,
                            createRequestBodyForTargetLocation(updatedMatchingProfile.getTargetLocation(), updatedMatchingProfile.getTargetRadius())).execute();
                } catch (PermanentException p) {
                    if (p instanceof BadRequestException) {
                        String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context, ((BadRequestException) p).getErrorCodes());
                        String errorString = "";
                        for (String error : errorMessages) {
                            errorString += " " + error;
                        }
                        // Server errors for the location request are formatted as for the job
                        // title and stored under LOCATION.
                        errorMap.put(MatchingPreferencesErrorCategory.LOCATION, errorString);
                    } else if (p instanceof UnauthorizedRequestException) {
                        throw (UnauthorizedRequestException) p;
                    } else {
                        errorMap.put(MatchingPreferencesErrorCategory.LOCATION, "An error occurred.");
                    }
                } catch (TransientException e) {
                    addNoInternetError(errorMap);
                }
            }
        }
        return errorMap;
    }

    /**
     * Only checks that the location is not blank; no format is checked here.
     */
    private Map<MatchingPreferencesErrorCategory, String> validateTargetLocation(String location) {
        Map<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        if (StringUtils.isBlank(location)) {
            errorMap.put(MatchingPreferencesErrorCategory.LOCATION, "Location required");
        }
        return errorMap;
    }

    /**
     * Wraps the location string and radius in the body that PutTargetLocationRequest sends.
     */
    private PutTargetLocationRequestBody createRequestBodyForTargetLocation(String zipCode, int radius) {
        PutTargetLocationRequestBody requestBody = new PutTargetLocationRequestBody();
        requestBody.setTargetLocation(zipCode);
        requestBody.setTargetRadius(radius);

        return requestBody;
    }

    @Override
    public HashMap<MatchingPreferencesErrorCategory, String> saveTargetCompensation(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException {
        HashMap<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        // Compensation, disciplines and industries have no local check, so a change goes straight
        // to the server and only server or network failures fill the map.
        if(updatedMatchingProfile.hasDifferentTargetCompensation(currentMatchingProfile)) {
            try {
                new PutTargetCompensationRequest(context, updatedMatchingProfile.getTargetCompensation()).execute();
            } catch (PermanentException p) {
                if(p instanceof BadRequestException){
                    String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,((BadRequestException) p).getErrorCodes());
                    String errorString = "";
                    for(String error : errorMessages) {
                        errorString += " " + error;
                    }
                    errorMap.put(MatchingPreferencesErrorCategory.COMPENSATION, errorString);
                } else if (p instanceof UnauthorizedRequestException) {
                    throw (UnauthorizedRequestException) p;
                } else {
                    errorMap.put(MatchingPreferencesErrorCategory.COMPENSATION, "An error occurred.");
                }
            } catch (TransientException e) {
                addNoInternetError(errorMap);
            }
        }
        return errorMap;
    }

    @Override
    public HashMap<MatchingPreferencesErrorCategory, String> saveTargetDisciplines(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException {
        HashMap<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        if(updatedMatchingProfile.hasDifferentTargetDisciplines(currentMatchingProfile)) {
            try {
                // Sends the updated profile's discipline ids; failures are reported under
                // DISCIPLINES.
                new PutTargetDisciplinesRequest(context, updatedMatchingProfile.getTargetDisciplineIds()).execute();
            } catch (PermanentException p) {
                if(p instanceof BadRequestException){
                    String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,((BadRequestException) p).getErrorCodes());
                    String errorString = "";
                    for(String error : errorMessages) {
                        errorString += " " + error;
                    }
                    errorMap.put(MatchingPreferencesErrorCategory.DISCIPLINES, errorString);
                } else if (p instanceof UnauthorizedRequestException) {
                    throw (UnauthorizedRequestException) p;
                } else {
                    errorMap.put(MatchingPreferencesErrorCategory.DISCIPLINES, "An error occurred.");
                }
            } catch (TransientException e) {
                addNoInternetError(errorMap);
            }
        }
        return errorMap;
    }

    @Override
    public HashMap<MatchingPreferencesErrorCategory, String> saveTargetIndustries(MatchingProfile currentMatchingProfile, MatchingProfile updatedMatchingProfile) throws UnauthorizedRequestException {
        HashMap<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
        if(updatedMatchingProfile.hasDifferentTargetIndustries(currentMatchingProfile)) {
            try {
                // Sends the updated profile's industry ids; failures are reported under
                // INDUSTRIES.
                new PutTargetIndustriesRequest(context, updatedMatchingProfile.getTargetIndustryIds()).execute();
            }catch (PermanentException p){
                if(p instanceof BadRequestException){
                    String[] errorMessages = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,((BadRequestException) p).getErrorCodes());
                    String errorString = "";
                    for(String error : errorMessages) {
                        errorString += " " + error;
                    }
                    errorMap.put(MatchingPreferencesErrorCategory.INDUSTRIES, errorString);
                } else if (p instanceof UnauthorizedRequestException) {
                    throw (UnauthorizedRequestException) p;
                } else {
                    errorMap.put(MatchingPreferencesErrorCategory.INDUSTRIES, "An error occurred.");
                }
            } catch (TransientException e) {
                addNoInternetError(errorMap);
            }
        }
        return errorMap;
    }

    /**
     * Adds the NO_INTERNET entry at most once; its value is null, so only the presence of the key
     * carries meaning.
     */
    private void addNoInternetError(Map<MatchingPreferencesErrorCategory, String> errorMessagesMap) {
        if (!errorMessagesMap.containsKey(MatchingPreferencesErrorCategory.NO_INTERNET)) {
            errorMessagesMap.put(MatchingPreferencesErrorCategory.NO_INTERNET, null);
        }
    }
}
