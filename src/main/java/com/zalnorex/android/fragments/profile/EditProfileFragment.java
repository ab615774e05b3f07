/*
 * Shows the jobseeker's profile as read-only fields and switches them into an edit mode where they
 * can be changed and saved. onActivityCreated finds the views and fills the three spinners from
 * the static data cache, and onResume reloads the profile and copies it into the views unless an
 * edit is in progress. The edit, save and cancel menu items drive setIsEditing, the only method
 * that assigns mIsEditing, which also tells the host activity through EditBarCallback. Saving
 * builds a new profile from the views, passes it to ProfileUpdater in a background task, and then
 * either leaves edit mode or marks each field with its error. The searchability switch, GPS button
 * and logout button each act by themselves, outside the save path.
 */
package com.zalnorex.android.fragments.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.LocationService;
import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.EditCareerHistoryExperiencesActivity;
import com.zalnorex.android.activities.EditPasswordActivity;
import com.zalnorex.android.activities.ProfileActivity;
import com.zalnorex.android.adapters.HighestDegreeAdapter;
import com.zalnorex.android.adapters.MostRecentCompensationAdapter;
import com.zalnorex.android.adapters.WorkExperienceAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.http.PutSearchabilityOffRequest;
import com.zalnorex.android.http.PutSearchabilityOnRequest;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.ProfileUpdater;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EditProfileFragment extends BaseFragment {
    private List<EducationDegree> educationDegreeList;
    private List<WorkExperience> workExperienceList;
    private List<Compensation> compensationList;
    /**
     * Bundle key under which onSaveInstanceState stores mIsEditing and onActivityCreated reads it
     * back.
     */
    private final String IS_EDITING_PROFILE = "IS_EDITING_PROFILE";

    /**
     * Last profile read from the application; refreshed in onCreate, onResume and after each save,
     * and used by cancel to restore the fields.
     */
    private JobseekerProfile mProfile;
    private Spinner highestDegreeSpinner;
    private Spinner yearsExperienceSpinner;
    private Spinner currentCompensationSpinner;
    /**
     * The host activity, cast in onAttach; setIsEditing reports every change of edit mode to it.
     */
    private EditBarCallback mEditBarCallback;

    private Context applicationContext;
    private EditText firstNameEditTextField;
    private EditText lastNameEditTextField;
    private EditText phoneNumberEditTextField;
    private EditText emailEditTextField;
    private EditText locationEditTextField;

    private RelativeLayout careerHistorySection;
    private TextView careerHistoryTextView;
    private LinearLayout careerHistoryList;

    private View[] editableFields;

    private TextView editPasswordButton;
    private TextView logoutButton;
    private Switch searchabilitySwitch;
    private TextView searchabilityExplanation;
    private BroadcastReceiver locationReceiver;
    private ImageView gpsButton;

    /**
     * True while the user is editing. onResume skips repopulating in this state, and the location
     * receiver writes only in this state.
     */
    private boolean mIsEditing = false;
    /**
     * Edit state to restore after recreation. Null means there is nothing to restore;
     * onActivityCreated sets it and onCreateOptionsMenu applies it and then clears it.
     */
    private Boolean wasEditing = null;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_profile_fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement EditBarCallback. Otherwise the failure is logged and
            // rethrown with a message naming the activity.
            mEditBarCallback = (EditBarCallback) activity;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
            throw new ClassCastException(activity.toString() + " must implement EditBarCallback.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Kept for background work and toasts, which can outlive the activity.
        applicationContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        mProfile = ZalnoRexApplication.getJobseekerProfile(applicationContext);

        // Only a logged-in user has a profile to fetch; the fetch command is handed to
        // DataProcessor instead of running on this call.
        if (SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
            DataProcessor.runProcess(new Runnable() {
                @Override
                public void run() {
                    BusHelper.submitCommandSync(applicationContext, new GetJobseekerProfileCommand());
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lists must be loaded before setupSpinner runs, because setupSpinner builds its
        // adapters from these fields.
        educationDegreeList = StaticDataMemoryCache.getAllEducationDegrees();
        workExperienceList = StaticDataMemoryCache.getAllWorkExperiences();
        compensationList = StaticDataMemoryCache.getAllCompensations();

        View root = getView();
        firstNameEditTextField = setupEditText(root, R.id.first_name_edit_field);
        lastNameEditTextField = setupEditText(root, R.id.last_name_edit_field);
        phoneNumberEditTextField = setupEditText(root, R.id.phone_number_edit_field);
        emailEditTextField = setupEditText(root, R.id.email_address_edit_field);
        locationEditTextField = setupEditText(root, R.id.location_edit_field);

        setupPasswordField(root);
        highestDegreeSpinner = setupSpinner(root, R.id.profile_info_highest_degree);
        currentCompensationSpinner = setupSpinner(root, R.id.profile_info_compensation);
        yearsExperienceSpinner = setupSpinner(root, R.id.profile_info_years_experience);

        setupCareerHistoryExperienceField(root);
        setupSearchabilitySwitch(root);
        setupLogoutButton(root);
        setupGpsButton(root);

        // This array is the set of views that edit mode opens and closes. ProfileUpdater also
        // receives it and keys its error messages by these same view instances, so a field added
        // here also needs a block in populateValuesWithErrorMessages and clearAllStatusDrawables.
        editableFields = new View[] { firstNameEditTextField,
                                      lastNameEditTextField,
                                      phoneNumberEditTextField,
                                      emailEditTextField,
                                      locationEditTextField,
                                      highestDegreeSpinner,
                                      yearsExperienceSpinner,
                                      currentCompensationSpinner };

        // The saved flag is only stored here; it is applied once the options menu exists.
        if (savedInstanceState != null) {
            wasEditing = savedInstanceState.getBoolean(IS_EDITING_PROFILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_EDITING_PROFILE, mIsEditing);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration made in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created in setupGpsButton during onActivityCreated, which runs before
        // the first onResume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver,
                new IntentFilter("NEWLOCATION"));
        // Reloads the profile every time the screen returns, so edits made in other screens, such
        // as career history, appear here. The fields are left alone while the user is editing them.
        ZalnoRexApplication.refreshJobseekerProfile(getActivity());
        mProfile = ZalnoRexApplication.getJobseekerProfile(getActivity());
        // No stored profile means the session can't continue, so the user data is wiped from
        // preferences and the database, the cached profile is reloaded, and the user is sent to
        // the launch screen while this activity finishes.
        if (mProfile == null) {
            Crashlytics.log("EditProfileFragment - user has no profile! Clearing info and kicking to launch activity");
            SharedPreferencesUtils.clearUserInformation(getActivity().getApplicationContext());
            DatabaseHelper.clearUserInformation(getActivity().getApplicationContext());
            ZalnoRexApplication.refreshJobseekerProfile(getActivity());
            ((ProfileActivity) getActivity()).launchLaunchActivity();
            getActivity().finish();
        } else if (!mIsEditing) {
            populateWithCurrentValues(mProfile);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // restore the editing state saved in onSaveInstanceState
        super.onCreateOptionsMenu(menu, inflater);
        // setIsEditing does nothing when the value equals mIsEditing, which starts false, so
        // restoring a saved false has no effect.
        if (wasEditing != null) {
            setIsEditing(wasEditing);
            wasEditing = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean hasHandledClick = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                setIsEditing(true);
                break;

            case R.id.action_save:
                saveChanges();
                break;

            case R.id.action_cancel:
                // Focus is dropped first so that no field keeps an open editor or cursor while its
                // text is reset.
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
                clearAllStatusDrawables();
                // Discards the typed values by copying the last loaded profile back into the
                // fields. setIsEditing(false) then rewrites the location field in its display
                // form.
                populateWithCurrentValues(mProfile);
                setIsEditing(false);
                break;

            default:
                // Unknown items return false so the activity or other fragments can handle them.
                hasHandledClick = false;
        }
        return hasHandledClick;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        final boolean drawerOpen = ((ProfileActivity) getActivity()).isNavigationDrawerOpen();
        // Edit is offered only when the navigation drawer is closed and editing has not already
        // started.
        menu.findItem(R.id.action_edit).setVisible(!drawerOpen && !mIsEditing);
        super.onPrepareOptionsMenu(menu);
    }

    private void setIsEditing(boolean isEditing) {

        // Calls with an unchanged value are ignored, so the callback and view changes run once per
        // real transition.
        if (mIsEditing != isEditing) {
            mIsEditing = isEditing;
            mEditBarCallback.onEdit(mIsEditing);
            showFieldsInEditMode(mIsEditing);
            if (isEditing) {
                // In edit mode the location field holds the bare zip code, which is the value
                // constructEditedJobseekerProfile reads back on save.
                if (mProfile != null && mProfile.getZipCode() != null) {
                    locationEditTextField.setText(mProfile.getZipCode());
                }

                gpsButton.setVisibility(View.VISIBLE);
            } else {
                // Leaving edit mode turns the location field back into the "city, state (zip)"
                // text.
                setLocationEditTextFieldNoEditMode(mProfile);
                gpsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Started from a touch on a text field outside edit mode, so tapping any of them enters edit
     * mode.
     */
    private View.OnClickListener mStartEditClick = new View.OnClickListener() {
        // The touched field is enabled first and then the whole form switches to edit mode.
        @Override
        public void onClick(View view) {
            view.setEnabled(true);
            setIsEditing(true);
        }
    };

    private void saveChanges() {
        new AsyncTask<Void, Void, HashMap<View, String>>() {

            // Modal, non-cancelable dialog that blocks input until the save finishes.
            ProgressDialog blocker;

            @Override
            protected void onPreExecute() {
                blocker = new ProgressDialog(getActivity());
                blocker.setIndeterminate(true);
                blocker.setTitle(R.string.app_name);
                blocker.setMessage(getString(R.string.updating_profile__loading_message));
                blocker.setCancelable(false);
                blocker.show();
            }

            @Override
            protected HashMap<View, String> doInBackground(Void... params) {
                // The returned map is keyed by the views in editableFields, plus the fragment's
                // root view for messages that belong to no single field; an empty map means the
                // update succeeded.
                ProfileUpdater profileUpdater = new ProfileUpdater(applicationContext);
                return profileUpdater.updateProfile(constructEditedJobseekerProfile(), editableFields, getView());
            }

            @Override
            protected void onPostExecute(HashMap<View, String> messages) {
                // Reads the profile again from the application so the fields and later cancels
                // reflect what the save left stored.
                mProfile = ZalnoRexApplication.getJobseekerProfile(applicationContext);
                // Old marks are removed before either outcome is shown, so no check or cross from
                // an earlier attempt remains.
                clearAllStatusDrawables();
                if (messages.isEmpty()) {
                    populateWithCurrentValues(mProfile);
                    setIsEditing(false);
                } else {
                    populateValuesWithErrorMessages(messages);
                }
                // Dismiss can throw IllegalArgumentException when the activity's window is already
                // gone by the time the task ends, so the failure is logged instead of crashing.
                try {
                    blocker.dismiss();
                } catch (IllegalArgumentException e) {
                    Crashlytics.log("Error when trying to dismiss dialog in EditProfileFragment");
                    Crashlytics.logException(e);
                }
            }
        }.execute();
    }

    /**
     * Marks each field with a red cancel icon and its error text when the map holds a message for
     * it, and with an accept icon otherwise. Icons go in the right-hand compound drawable slot.
     */
    private void populateValuesWithErrorMessages(HashMap<View, String> errorMessages) {
        final int drawableWrong = R.drawable.ic_navigation_cancel_red;
        final int drawableCorrect = R.drawable.ic_navigation_accept;

        // Globals
        if (errorMessages.containsKey(getView())) {
            // A message keyed by the root view is not tied to any field, so it is shown as a long
            // toast.
            Toast.makeText(applicationContext, errorMessages.get(getView()), Toast.LENGTH_LONG).show();
        }

        // First name
        if (errorMessages.containsKey(firstNameEditTextField)) {
            firstNameEditTextField.setError(errorMessages.get(firstNameEditTextField));
            firstNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            firstNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Last name
        if (errorMessages.containsKey(lastNameEditTextField)) {
            lastNameEditTextField.setError(errorMessages.get(lastNameEditTextField));
            lastNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            lastNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Phone number
        if (errorMessages.containsKey(phoneNumberEditTextField)) {
            phoneNumberEditTextField.setError(errorMessages.get(phoneNumberEditTextField));
            phoneNumberEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            phoneNumberEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Email
        if (errorMessages.containsKey(emailEditTextField)) {
            emailEditTextField.setError(errorMessages.get(emailEditTextField));
            emailEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            emailEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Location
        if (errorMessages.containsKey(locationEditTextField)) {
            locationEditTextField.setError(errorMessages.get(locationEditTextField));
            locationEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            locationEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Degree
        TextView degreeDisplayView = (TextView) highestDegreeSpinner.getSelectedView().findViewById(android.R.id.text1);
        if (errorMessages.containsKey(highestDegreeSpinner)) {
            degreeDisplayView.setError(errorMessages.get(highestDegreeSpinner));
            degreeDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            degreeDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Years of exp
        TextView experienceDisplayView = (TextView) yearsExperienceSpinner.getSelectedView().findViewById(android.R.id.text1);
        if (errorMessages.containsKey(yearsExperienceSpinner)) {
            experienceDisplayView.setError(errorMessages.get(yearsExperienceSpinner));
            experienceDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            experienceDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }

        // Compensation
        TextView compensationDisplayView = (TextView) currentCompensationSpinner.getSelectedView().findViewById(android.R.id.text1);
        if (errorMessages.containsKey(currentCompensationSpinner)) {
            compensationDisplayView.setError(errorMessages.get(currentCompensationSpinner));
            compensationDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableWrong, 0);
        } else {
            compensationDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableCorrect, 0);
        }
    }

    private JobseekerProfile constructEditedJobseekerProfile() {
        // Builds a fresh profile from the views alone; fields with no view here, such as career
        // history and searchability, are not set on it.
        JobseekerProfile editedJobseekerProfile = new JobseekerProfile();

        editedJobseekerProfile.setFirstName(firstNameEditTextField.getText().toString());
        editedJobseekerProfile.setLastName(lastNameEditTextField.getText().toString());
        editedJobseekerProfile.setEmail(emailEditTextField.getText().toString());
        editedJobseekerProfile.setMobilePhone(phoneNumberEditTextField.getText().toString());

        // The zip code is trimmed so surrounding spaces, for example from " 12345 ", are not sent
        // as part of it.
        String zipcode = locationEditTextField.getText().toString();
        if (zipcode != null) {
            zipcode = zipcode.trim();
        }
        editedJobseekerProfile.setZipCode(zipcode);

        // The spinners hold the static data objects themselves, so the selected item is cast to
        // its type directly.
        editedJobseekerProfile.setHighestDegree((EducationDegree) highestDegreeSpinner.getSelectedItem());
        editedJobseekerProfile.setWorkExperience((WorkExperience) yearsExperienceSpinner.getSelectedItem());
        editedJobseekerProfile.setMostRecentCompensation((Compensation) currentCompensationSpinner.getSelectedItem());

        return editedJobseekerProfile;
    }

    private void showFieldsInEditMode(boolean isEditMode) {
        for (View v : editableFields) {
            // A disabled view gets no touch listener calls, so outside edit mode the text fields
            // only stop taking focus, which keeps them from being edited.
            if (v instanceof EditText) {
                v.setFocusable(isEditMode);
                v.setFocusableInTouchMode(isEditMode);
            } else {
                v.setEnabled(isEditMode);
            }
        }
        // Sections that are not part of the form are hidden while editing and shown again
        // afterwards.
        int visibility = isEditMode ? View.GONE : View.VISIBLE;
        editPasswordButton.setVisibility(visibility);
        searchabilitySwitch.setVisibility(visibility);
        searchabilityExplanation.setVisibility(visibility);
        careerHistorySection.setVisibility(visibility);
        // The logout button is touched only for a logged-in user, so for anyone else it stays
        // hidden as setupLogoutButton left it.
        if (getActivity() != null && SharedPreferencesUtils.isUserLoggedIn(getActivity().getApplicationContext())) {
            logoutButton.setVisibility(visibility);
        }
    }

    public EditText setupEditText(View root, int resId) {
        EditText editText = (EditText) root.findViewById(resId);
        // Fields start unfocusable, which is the read-only state; showFieldsInEditMode makes them
        // focusable again on entering edit mode.
        editText.setFocusable(false);
        // Returning false lets the touch continue to the EditText. The first ACTION_DOWN outside
        // edit mode switches to edit mode, which lets the field take focus when the touch ends.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !mIsEditing) {
                    mStartEditClick.onClick(v);
                }
                return false;
            }
        });
        return editText;
    }

    public Spinner setupSpinner(View root, int resId) {
        Spinner spinner = (Spinner) root.findViewById(resId);
        // Spinners start disabled and are enabled by showFieldsInEditMode on entering edit mode.
        spinner.setEnabled(false);
        ArrayAdapter adapter = null;
        // The adapter is chosen by the view id, each one paired with the cached list for that
        // field.
        switch (resId) {
            case R.id.profile_info_highest_degree:
                adapter = new HighestDegreeAdapter(getActivity(), educationDegreeList);
                break;

            case R.id.profile_info_years_experience:
                adapter = new WorkExperienceAdapter(getActivity(), workExperienceList);
                break;

            case R.id.profile_info_compensation:
                adapter = new MostRecentCompensationAdapter(getActivity(), compensationList);
                break;

        }
        // The closed spinner uses the adapter's own item view, while the open list uses the
        // platform's standard drop-down row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return spinner;
    }

    private void setupCareerHistoryExperienceField(View root) {
        careerHistorySection = (RelativeLayout) root.findViewById(R.id.career_history_layout);
        careerHistoryTextView = (TextView) root.findViewById(R.id.career_history_title);
        careerHistoryList = (LinearLayout) root.findViewById(R.id.career_history_list);
    }

    private void setupPasswordField(View root) {
        editPasswordButton = (TextView) root.findViewById(R.id.edit_password_button);
        editPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password changes happen on a separate screen and are not part of the save.
                EditPasswordActivity.startMe(getActivity());
            }
        });
        editPasswordButton.setVisibility(View.VISIBLE);
    }

    private void setupSearchabilitySwitch(View root) {
        boolean isLoggedIn = SharedPreferencesUtils.isUserLoggedIn(getActivity().getApplicationContext());

        searchabilityExplanation = (TextView) root.findViewById(R.id.searchability_explanation);
        // Searchability applies only to logged-in users, so both the explanation and the switch
        // are hidden otherwise and no listener is attached.
        searchabilityExplanation.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        searchabilitySwitch = (Switch) root.findViewById(R.id.searchability_switch);
        searchabilitySwitch.setVisibility(!isLoggedIn ? View.GONE : View.VISIBLE);
        if (isLoggedIn) {
            searchabilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Captured so the same listener can be attached again after a failed request
                    // is undone.
                    final CompoundButton.OnCheckedChangeListener listener = this;
                    new AsyncTask<Boolean, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Boolean... params) {
                            // The value passed to execute; it shadows the outer isChecked with the
                            // same value.
                            Boolean isChecked = params[0];

                            if (isChecked) {
                                EventTracker.track("SearchabilityTurnedOn", applicationContext);
                                try {
                                    new PutSearchabilityOnRequest(applicationContext).execute();
                                } catch (PermanentException | TransientException e) {
                                    // Either failure from the request counts as not updated, which
                                    // makes onPostExecute flip the switch back.
                                    return false;
                                }
                            } else {
                                EventTracker.track("SearchabilityTurnedOff", applicationContext);
                                try {
                                    new PutSearchabilityOffRequest(applicationContext).execute();
                                } catch (PermanentException | TransientException e) {
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean updated) {
                            // The server kept the old state, so the switch shows it again, without
                            // sending it.
                            if (!updated) {
                                buttonView.setOnCheckedChangeListener(null);
                                // Restores the opposite of the requested state; for example, a
                                // failed turn-on sets the switch back to off.
                                buttonView.setChecked(!isChecked);
                                buttonView.setOnCheckedChangeListener(listener);
                            }
                        }
                    }.execute(isChecked);
                }
            });
        }
    }

    private void setupLogoutButton(View root) {
        // Logging out clears preferences and the database, reloads the now empty profile and opens
        // the launch screen.
        logoutButton = (TextView) root.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("Logout", getActivity());
                SharedPreferencesUtils.clearUserInformation(applicationContext);
                DatabaseHelper.clearUserInformation(applicationContext);
                ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
                ((ProfileActivity) getActivity()).launchLaunchActivity();
            }
        });

        // Users who are not logged in have nothing to log out of, so the button is hidden.
        if (!SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
            logoutButton.setVisibility(View.GONE);
        }
    }

    private void setupGpsButton(View root) {

        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Location updates that arrive outside edit mode are dropped, so they never
                // overwrite the display text of the location field.
                if (mIsEditing) {
                    Address address = LocationService.getCurrentAddress(context);
                    if (address != null) {
                        // Only the postal code goes into the field, matching the bare zip code it
                        // holds during editing.
                        locationEditTextField.setText(address.getPostalCode());
                    }
                }
            }
        };

        gpsButton = (ImageView) root.findViewById(R.id.gps_button);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("DetermineLocationTapped", getActivity());
                LocationService.requestLocationUpdate(applicationContext); // the receiver registered above updates the edit text
            }
        });
    }

    private void populateWithCurrentValues(JobseekerProfile profile) {
        // Does nothing once the fragment is detached, since the views and the inflater depend on
        // the activity.
        if (getActivity() != null) {
            if (profile != null) {
                // Each text field is written only when the profile has that value, so a missing
                // value leaves whatever text the field already held.
                if (profile.hasFirstName()) {
                    firstNameEditTextField.setText(profile.getFirstName());
                }

                if (profile.hasLastName()) {
                    lastNameEditTextField.setText(profile.getLastName());
                }

                if (profile.hasMobilePhone()) {
                    phoneNumberEditTextField.setText(profile.getMobilePhone());
                }

                if (profile.hasEmail()) {
                    emailEditTextField.setText(profile.getEmail());
                }

                setLocationEditTextFieldNoEditMode(profile);

                if (profile.hasHighestDegree()) {
                    // Selection is matched by id rather than object identity, since the profile's
                    // degree and the cached list may be different objects.
                    for (EducationDegree educationDegree : educationDegreeList) {
                        if (educationDegree.getId() == profile.getHighestDegree().getId()) {
                            highestDegreeSpinner.setSelection(educationDegreeList.indexOf(educationDegree));
                            break;
                        }
                    }
                }

                if (profile.getWorkExperience() != null && workExperienceList != null) {
                    Integer workExperienceId = profile.getWorkExperience().getId();
                    // This loop has no break, so if several entries shared an id the last matching
                    // index would be selected.
                    for (int i = 0; i < workExperienceList.size(); i++) {
                        if (workExperienceId == workExperienceList.get(i).getId()) {
                            yearsExperienceSpinner.setSelection(i);
                        }
                    }
                }

                if (profile.hasMostRecentCompensation()) {
                    Integer mostRecentCompensationId = profile.getMostRecentCompensation().getId();
                    for (Compensation compensation : compensationList) {
                        if (compensation.getId() == mostRecentCompensationId) {
                            currentCompensationSpinner.setSelection(compensationList.indexOf(compensation));
                            break;
                        }
                    }
                }

                if (profile.hasCareerHistory()) {
                    // Old rows are removed first, because this runs on every onResume and the rows
                    // would otherwise pile up.
                    careerHistoryList.removeAllViews();
                    careerHistoryTextView.setVisibility(View.GONE);

                    List<JobseekerExperience> experienceList = new ArrayList<>();
                    experienceList.addAll(profile.getJobseekerExperiences());
                    for (JobseekerExperience experience : experienceList) {
                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        View experienceView = layoutInflater.inflate(R.layout.view_list_career_history_title_company_dates, null);
                        // Each row opens the career history editor; changes made there show up
                        // here on the next onResume.
                        experienceView.setClickable(true);

                        TextView title = (TextView) experienceView.findViewById(R.id.career_history_experience_title);
                        title.setText(experience.getTitle());

                        TextView company = (TextView) experienceView.findViewById(R.id.career_history_experience_company);
                        company.setText(formatCompanyAndDateText(experience));

                        experienceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditCareerHistoryExperiencesActivity.startMe(getActivity());
                            }
                        });

                        careerHistoryList.addView(experienceView);
                    }

                    careerHistoryList.setVisibility(View.VISIBLE);
                } else {
                    // With no history the list is hidden and the title alone is shown, acting as
                    // the way into the editor.
                    careerHistoryList.setVisibility(View.GONE);
                    careerHistoryTextView.setVisibility(View.VISIBLE);
                    careerHistoryTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditCareerHistoryExperiencesActivity.startMe(getActivity());
                        }
                    });
                }

                // The switch mirrors the stored searchability of the loaded profile.
                searchabilitySwitch.setChecked(profile.isSearchable());
            } else {
                Toast.makeText(applicationContext, "Problem loading profile", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes both the icon and the error text from every field, and from the selected item view
     * of each spinner, undoing what populateValuesWithErrorMessages sets.
     */
    private void clearAllStatusDrawables() {

        firstNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        firstNameEditTextField.setError(null);

        lastNameEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        lastNameEditTextField.setError(null);

        phoneNumberEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        phoneNumberEditTextField.setError(null);

        emailEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        emailEditTextField.setError(null);

        locationEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        locationEditTextField.setError(null);

        TextView degreeDisplayView = (TextView) highestDegreeSpinner.getSelectedView().findViewById(android.R.id.text1);
        degreeDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        degreeDisplayView.setError(null);

        TextView experienceDisplayView = (TextView) yearsExperienceSpinner.getSelectedView().findViewById(android.R.id.text1);
        experienceDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        experienceDisplayView.setError(null);

        TextView compensationDisplayView = (TextView) currentCompensationSpinner.getSelectedView().findViewById(android.R.id.text1);
        compensationDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        compensationDisplayView.setError(null);
    }

    private void setLocationEditTextFieldNoEditMode(JobseekerProfile profile) {

        // A known location is shown as "city, state (zip)"; for example city "A", state "B" and
        // zip "12345" give "A, B (12345)". The bare zip code is kept in the view's tag.
        if (profile.hasCurrentLocation()) {
            final String city = profile.getCity();
            final String state = profile.getState();
            final String zipCode = profile.getZipCode();
            locationEditTextField.setText(String.format("%s, %s (%s)", city, state, zipCode));
            locationEditTextField.setTag(zipCode);
        } else {
            // Without a resolved location only the zip code, which may be null, is shown.
            locationEditTextField.setText(profile.getZipCode());
        }
    }

    private String formatCompanyAndDateText(JobseekerExperience experience) {
        String company = experience.getCompany();

        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, experience.getStartDateYear());
        // The day is set to 1 so that a current day such as 31 cannot roll the date into the next
        // month once the month is changed.
        startDate.set(Calendar.DATE, 1);
        startDate.set(Calendar.MONTH, experience.getStartDateMonth() - 1); // Calendar months start with 0 == Jan

        // "MMMM yyyy" gives the full month name followed by the four-digit year.
        DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        String formattedStartDate = dateFormat.format(startDate.getTime());

        // An experience marked as current has no end date and shows "Present" instead.
        String formattedEndDate = "Present";
        if (!experience.isCurrentExperience()) {
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, experience.getEndDateYear());
            endDate.set(Calendar.DATE, 1);
            endDate.set(Calendar.MONTH, experience.getEndDateMonth() - 1);

            formattedEndDate = dateFormat.format(endDate.getTime());
        }

        // The result reads "company, start - end", for example "Acme, <month year> - Present" for
        // a current job.
        return String.format("%s, %s - %s", company, formattedStartDate, formattedEndDate);
    }
}
