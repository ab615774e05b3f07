/*
 * Pushes a user's edited profile to the server field by field and collects per-view error messages
 * for the screen to show. updateProfile compares the edited profile against a snapshot taken when
 * the updater was built, and sends a Put request only for the fields that differ. Each request's
 * execute() is called directly on the caller's thread, one after another. Failures become messages
 * keyed by the matching View: server validation codes are translated through ErrorMessageLookup,
 * and other failures get fixed text. A final GetJobseekerProfileRequest reloads the profile, and
 * any failure of that reload is logged to Crashlytics and keyed by the root view.
 */
package com.zalnorex.android.utils;

import android.content.Context;
import android.view.View;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;
import com.zalnorex.android.http.BadRequestException;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PutAccountEmailRequest;
import com.zalnorex.android.http.PutCurrentLocationRequest;
import com.zalnorex.android.http.PutHighestDegreeRequest;
import com.zalnorex.android.http.PutHighestDegreeRequestBody;
import com.zalnorex.android.http.PutMostRecentCompensationRequest;
import com.zalnorex.android.http.PutMostRecentCompensationRequestBody;
import com.zalnorex.android.http.PutNameRequest;
import com.zalnorex.android.http.PutNameRequestBody;
import com.zalnorex.android.http.PutPhoneNumberRequest;
import com.zalnorex.android.http.PutYearsExperienceRequest;
import com.zalnorex.android.http.PutYearsExperienceRequestBody;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ProfileUpdater {

    private Context context;
    /**
     * Assigned only in the constructor, so every comparison uses the profile as it was when this
     * updater was created, even after updateProfile has sent changes.
     */
    private JobseekerProfile currentJobseekerProfile;

    public ProfileUpdater(Context context) {
        this.context = context;
        this.currentJobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
    }

    /**
     * Sends an update request for every field of editedJobseekerProfile that differs from the
     * current profile, then refreshes the profile. The returned map holds any error messages,
     * keyed by the view they belong to.
     */
    public HashMap<View, String> updateProfile(JobseekerProfile editedJobseekerProfile,
            View[] allViews, View root) {

        Crashlytics.log("updateProfile");
        // Keys are Views, so a second put for the same view replaces the earlier message instead
        // of adding to it.
        HashMap<View, String> errorMessages = new HashMap<View, String>();

        // allViews is positional: 0 first name, 1 last name, 2 phone, 3 email, 4 location, 5
        // degree, 6 experience, 7 compensation. The name check runs first, which updateName relies
        // on when it tests whether the map is empty.
        if (hasFirstNameOrLastNameChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateName");
            updateName(editedJobseekerProfile.getFirstName(), editedJobseekerProfile.getLastName(),
                    errorMessages, allViews[0], allViews[1]);
        }

        if (hasMobilePhoneNumberChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateMobilePhoneNumber");
            updateMobilePhoneNumber(editedJobseekerProfile.getMobilePhone(), errorMessages,
                    allViews[2]);
        }

        if (hasEmailAddressChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateEmail");
            updateEmail(editedJobseekerProfile.getEmail(), errorMessages, allViews[3]);
        }

        if (hasCurrentLocationChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateCurrentLocation");
            updateCurrentLocation(editedJobseekerProfile.getZipCode(), errorMessages,
                    allViews[4]);
        }

        if (hasHighestDegreeChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateHighestDegree");
            updateHighestDegree(editedJobseekerProfile.getHighestDegree(), errorMessages,
                    allViews[5]);
        }

        if (hasYearsExperienceChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateYearsExperience");
            updateYearsExperience(editedJobseekerProfile.getWorkExperience(), errorMessages,
                    allViews[6]);
        }

        if (hasMostRecentCompensationChanged(currentJobseekerProfile, editedJobseekerProfile)) {
            Crashlytics.log("updateMostRecentCompensation");
            // When allViews is null, a new unattached View becomes the key, so a compensation
            // error is still recorded even though no on-screen view owns it.
            View viewToUse = new View(context);
            if (allViews != null) {
                viewToUse = allViews[7];
            }
            updateMostRecentCompensation(editedJobseekerProfile.getMostRecentCompensation(),
                    errorMessages, viewToUse);
        }

        // The reload runs even when some updates failed, so the app's profile reflects what the
        // server accepted. Any Exception, not only the superbus ones, is caught here.
        try {
            new GetJobseekerProfileRequest(context).execute();
        } catch (Exception e) {
            errorMessages
                    .put(root,
                            "There was a problem refreshing profile, please check your connection");
            Crashlytics.log("Problem refreshing jobseeker profile");
            Crashlytics.logException(e);
        }

        return errorMessages;
    }

    /**
     * Unlike updateProfile, this sends both values unconditionally without comparing them to the
     * snapshot. It passes null views, which HashMap accepts as a key.
     */
    public void updateYearsExperienceAndHighestDegree(WorkExperience wExp, EducationDegree degree) {

        // errors are not reported to the caller here, so they go into a throwaway map
        updateYearsExperience(wExp, new HashMap<View, String>(), null);
        updateHighestDegree(degree, new HashMap<View, String>(), null);
        // This refreshes through the application object rather than with a
        // GetJobseekerProfileRequest as updateProfile does.
        ZalnoRexApplication.refreshJobseekerProfile(context);

    }

    private boolean hasFirstNameOrLastNameChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {
        // If either name differs, updateName sends both names together in one request, since
        // PutNameRequestBody carries first and last name.
        return hasStringChanged(currentJobseekerProfile.getFirstName(),
                editedJobseekerProfile.getFirstName())
                || hasStringChanged(currentJobseekerProfile.getLastName(),
                        editedJobseekerProfile.getLastName());
    }

    // handles null in a positive way
    private boolean hasStringChanged(String currentString, String editedString) {
        // Traced cases: null vs null gives false, null vs "Ann" gives true, "Ann" vs null gives
        // true, and "Ann" vs "Ann" gives false. The comparison is case-sensitive, so "Ann" vs
        // "ann" gives true, and "" vs null counts as a change.
        boolean stringChanged = false;
        if ((currentString != null) || (editedString != null)) {
            if ((currentString == null) && (editedString != null)) {
                stringChanged = true;
            } else if ((currentString != null) && (editedString == null)) {
                stringChanged = true;
            } else if (!currentString.equals(editedString)) {
                stringChanged = true;
            }

        }

        return stringChanged;
    }

    private boolean hasEmailAddressChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {
        return hasStringChanged(currentJobseekerProfile.getEmail(),
                editedJobseekerProfile.getEmail());
    }

    private boolean hasMobilePhoneNumberChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {

        return hasStringChanged(currentJobseekerProfile.getMobilePhone(),
                editedJobseekerProfile.getMobilePhone());
    }

    private boolean hasCurrentLocationChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {
        return hasStringChanged(currentJobseekerProfile.getZipCode(),
                editedJobseekerProfile.getZipCode());
    }

    private boolean hasHighestDegreeChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {
        EducationDegree currentDegree = currentJobseekerProfile.getHighestDegree();
        EducationDegree editedDegree = editedJobseekerProfile.getHighestDegree();
        boolean degreeHasChanged = false;
        // Degrees are compared by getId(), not by object identity, so two separately loaded
        // objects with the same id count as unchanged. Both null also counts as unchanged.
        if ((currentDegree == null) && (editedDegree == null)) {
            degreeHasChanged = false;
        } else if ((currentDegree == null) && (editedDegree != null)) {
            degreeHasChanged = true;
        } else if ((currentDegree != null) && (editedDegree == null)) {
            degreeHasChanged = true;
        } else if (currentDegree.getId() != editedDegree.getId()) {
            degreeHasChanged = true;
        }
        return degreeHasChanged;

    }

    private boolean hasYearsExperienceChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {

        WorkExperience currentWorkExperience = currentJobseekerProfile.getWorkExperience();
        WorkExperience editedWorkExperience = editedJobseekerProfile.getWorkExperience();
        boolean workExperienceHasChanged = false;
        // Same pattern as the degree check: both null means unchanged, one null means changed, and
        // otherwise the ids decide.
        if ((currentWorkExperience == null) && (editedWorkExperience == null)) {
            workExperienceHasChanged = false;
        } else if ((currentWorkExperience == null) && (editedWorkExperience != null)) {
            workExperienceHasChanged = true;
        } else if ((currentWorkExperience != null) && (editedWorkExperience == null)) {
            workExperienceHasChanged = true;
        } else if (currentWorkExperience.getId() != editedWorkExperience.getId()) {
            workExperienceHasChanged = true;
        }
        return workExperienceHasChanged;

    }

    private boolean hasMostRecentCompensationChanged(JobseekerProfile currentJobseekerProfile,
            JobseekerProfile editedJobseekerProfile) {

        Compensation currentRecentCompensation = currentJobseekerProfile.getMostRecentCompensation();
        Compensation editedRecentCompensation = editedJobseekerProfile.getMostRecentCompensation();
        boolean recentCompensationHasChanged = false;
        // Same null-then-id pattern as the degree and experience checks.
        if ((currentRecentCompensation == null) && (editedRecentCompensation == null)) {
            recentCompensationHasChanged = false;
        } else if ((currentRecentCompensation == null) && (editedRecentCompensation != null)) {
            recentCompensationHasChanged = true;
        } else if ((currentRecentCompensation != null) && (editedRecentCompensation == null)) {
            recentCompensationHasChanged = true;
        } else if (currentRecentCompensation.getId() != editedRecentCompensation.getId()) {
            recentCompensationHasChanged = true;
        }
        return recentCompensationHasChanged;
    }

    private void updateName(String firstName, String lastName,
            Map<View, String> errorMessagesMap, View firstNameView, View lastNameView) {

        // any character other than letters, periods, dashes, apostrophes or whitespace
        Pattern betterNamePattern = Pattern.compile("[^a-zA-Z\\.\\-\\'\\s]");

        // isBlank treats null, "" and whitespace-only input such as "  " as missing, and the
        // pattern check is skipped for those.
        if (StringUtils.isBlank(firstName)) {
            errorMessagesMap.put(firstNameView, "You must enter a first name.");
        } else if (betterNamePattern.matcher(firstName).find()) {
            errorMessagesMap.put(firstNameView,
                    "Names can only contain letters, periods, apostrophes or dashes.");
        }

        if (StringUtils.isBlank(lastName)) {
            errorMessagesMap.put(lastNameView, "You must enter a last name.");
        } else if (betterNamePattern.matcher(lastName).find()) {
            errorMessagesMap.put(lastNameView,
                    "Names can only contain letters, periods, apostrophes or dashes.");
        }

        // isEmpty checks the whole shared map. Because updateProfile calls updateName first, only
        // this method's own validation errors can be present here, and any of them stops the
        // request.
        if (errorMessagesMap.isEmpty()) {
            try {
                new PutNameRequest(context, createRequestBodyForName(firstName, lastName))
                        .execute();
            } catch (PermanentException p) {
                // Server validation messages are joined and shown only on the first-name view,
                // even when they concern the last name. An empty translation adds no entry.
                if (p instanceof BadRequestException) {
                    String[] errorArray = ErrorMessageLookup
                            .lookupErrorMessagesForErrorCodes(context,
                                    ((BadRequestException) p).getErrorCodes());
                    // This does the same as lookupAndFormatErrors, written inline.
                    String errorToDisplay = createSingleErrorString(errorArray);

                    if (StringUtils.isNotBlank(errorToDisplay)) {
                        errorMessagesMap.put(firstNameView, errorToDisplay);
                    }
                } else {
                    // Permanent failures other than BadRequestException, and transient ones below,
                    // mark both name views with generic text.
                    errorMessagesMap.put(firstNameView,
                            "There was a problem updating your first name.");
                    errorMessagesMap.put(lastNameView,
                            "There was a problem updating your last name.");
                }
            } catch (TransientException e) {
                errorMessagesMap.put(firstNameView,
                        "There was a problem updating your first name.");
                errorMessagesMap.put(lastNameView,
                        "There was a problem updating your last name.");
            }
        }
    }

    private PutNameRequestBody createRequestBodyForName(String firstName, String lastName) {

        PutNameRequestBody requestBody = new PutNameRequestBody();
        requestBody.setFirstName(firstName);
        requestBody.setLastName(lastName);

        return requestBody;
    }

    private void updateMobilePhoneNumber(String phoneNumber, Map<View, String> errorMessagesMap,
            View phoneNumberView) {

        try {
            // The phone number has no local validation. The server's BadRequestException codes are
            // the only source of format errors.
            new PutPhoneNumberRequest(context, phoneNumber).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(phoneNumberView, errorToDisplay);
                }
            } else {
                errorMessagesMap.put(phoneNumberView, "Problem with phone number");
            }
        } catch (TransientException e) {
            errorMessagesMap.put(phoneNumberView, "Problem with phone number");

        }
    }

    private void updateEmail(String email, Map<View, String> errorMessagesMap, View emailView) {

        try {
            new PutAccountEmailRequest(context, email).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(emailView, errorToDisplay);
                }
            } else {
                // The permanent-failure and transient-failure messages for email differ in wording
                // but mark the same view.
                errorMessagesMap.put(emailView, "There was a problem updating your e-mail.");
            }
        } catch (TransientException e) {
            errorMessagesMap.put(emailView, "Problem with e-mail");
        }
    }

    private void updateCurrentLocation(String zipCode, Map<View, String> errorMessagesMap,
            View locationView) {

        try {
            new PutCurrentLocationRequest(context, zipCode).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(locationView, errorToDisplay);
                }
            } else {
                // Any permanent failure that is not a BadRequestException is reported as an
                // invalid zip code.
                errorMessagesMap.put(locationView, "Please enter a valid zip code.");
            }
        } catch (TransientException e) {
            errorMessagesMap.put(locationView,
                    "There was a problem updating your current location.");
        }
    }

    private void updateHighestDegree(EducationDegree degree, Map<View, String> errorMessagesMap,
            View degreeView) {

        try {
            // The whole EducationDegree object is handed to the body constructor, not just its id.
            new PutHighestDegreeRequest(context, new PutHighestDegreeRequestBody(degree)).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(degreeView, errorToDisplay);
                }
            } else {
                errorMessagesMap.put(degreeView, "Problem with degree");
            }
        } catch (TransientException e) {
            errorMessagesMap.put(degreeView, "Problem with degree");
        }

    }

    private void updateYearsExperience(WorkExperience yearsExperience,
            Map<View, String> errorMessagesMap, View experienceView) {

        try {
            new PutYearsExperienceRequest(context, new PutYearsExperienceRequestBody(
                    yearsExperience)).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(experienceView, errorToDisplay);
                }
            } else {
                errorMessagesMap.put(experienceView, "Problem with work experience");
            }
        } catch (TransientException e) {
            errorMessagesMap.put(experienceView, "Problem with work experience");
        }

    }

    private void updateMostRecentCompensation(Compensation mostRecentCompensation,
            Map<View, String> errorMessagesMap, View compensationView) {

        try {
            new PutMostRecentCompensationRequest(context,
                    new PutMostRecentCompensationRequestBody(mostRecentCompensation)).execute();
        } catch (PermanentException p) {
            if (p instanceof BadRequestException) {
                String errorToDisplay = lookupAndFormatErrors(context,
                        ((BadRequestException) p).getErrorCodes());
                if (StringUtils.isNotBlank(errorToDisplay)) {
                    errorMessagesMap.put(compensationView, errorToDisplay);
                }
            } else {
                // As with location, a permanent failure that is not a BadRequestException is
                // worded as a missing selection rather than a server problem.
                errorMessagesMap.put(compensationView, "Please choose a compensation value");

            }
        } catch (TransientException e) {
            errorMessagesMap.put(compensationView, "Problem with compensation");
        }

    }

    /**
     * Returns "" when the lookup yields no messages, and callers treat that as blank and add
     * nothing.
     */
    private String lookupAndFormatErrors(Context context, String[] errorCodes) {

        String[] errorArray = ErrorMessageLookup.lookupErrorMessagesForErrorCodes(context,
                errorCodes);
        return createSingleErrorString(errorArray);
    }

    private String createSingleErrorString(String[] errorArray) {
        // Each message gets a trailing newline: {"A", "B"} becomes "A\nB\n", and an empty array
        // gives "".
        String errorToDisplay = "";
        for (String error : errorArray) {
            errorToDisplay += error + "\n";
        }
        return errorToDisplay;
    }

}
