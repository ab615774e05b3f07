/*
 * Shows a jobseeker's matching preferences and lets the user edit them: target job title, location
 * with radius, compensation, and lists of disciplines and industries. onActivityCreated loads the
 * stored profile, wires each widget and fills it from that profile, and onResume reloads and
 * refills. The edit, cancel and save menu actions move between view and edit mode through
 * setIsEditing, which enables the fields, shows remove buttons and swaps the list placeholders.
 * Saving builds a MatchingProfile from the widgets and two id sets, then runs the save steps, a
 * profile refresh and a job-matches post in an AsyncTask. The sets disciplineIdsToBeSaved and
 * industryIdsToBeSaved are shared by the displayed rows, their remove buttons, the multi-select
 * picker results and the save.
 */
package com.zalnorex.android.fragments.matchingpreferences;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.touchlab.android.superbus.BusHelper;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.ForeignCollection;
import com.zalnorex.android.LocationService;
import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.TimedProgressDialog;
import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.MultiSelectListActivity;
import com.zalnorex.android.adapters.JobTitleAutocompleteAdapter;
import com.zalnorex.android.adapters.TargetCompensationAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.profile.EditBarCallback;
import com.zalnorex.android.http.PostJobMatchesRequest;
import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.superbus.PostJobMatchesCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.utils.matchingprofile.MatchingPreferencesErrorCategory;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditMatchingPreferencesFragment extends BaseFragment {
    /**
     * Bundle key under which onSaveInstanceState stores mIsEditing and onActivityCreated reads it
     * back into wasEditing.
     */
    private final String IS_EDITING_PROFILE = "IS_EDITING_PROFILE";

    /**
     * Host activity, cast in onAttach; setIsEditing calls its onEdit on each change between view
     * and edit mode.
     */
    private EditBarCallback mEditBarCallback;

    private LinearLayout disciplineList;
    private LinearLayout industryList;
    private ViewFlipper targetContainer;
    private ImageView targetEditButton;
    private TextView mEmptyExpertise;
    private TextView mAddExpertise;
    private TextView mEmptyIndustry;
    private TextView mAddIndustry;
    private Spinner targetCompensationSpinner;
    private Spinner targetRadiusSpinner;

    private JobseekerProfile profile;
    private List<Compensation> compensationList;
    /**
     * Ids that the next save will send as target disciplines and industries.
     * populateWithCurrentValues replaces both sets with new sets packaged from the profile;
     * onActivityResult and the row remove buttons change them in place.
     */
    private Set<Integer> disciplineIdsToBeSaved = new HashSet<Integer>();
    private Set<Integer> industryIdsToBeSaved = new HashSet<Integer>();
    /**
     * Each row view added by addTargetDisciplineRow or addIndustryRow is appended here, so
     * showFieldsInEditMode can show or hide the rows' remove buttons.
     */
    private List<View> disciplineViews = new ArrayList<View>();
    private List<View> industryViews = new ArrayList<View>();

    private TextView targetLocationTextView;
    private TextView targetLocationRadiusTextView;
    private AutoCompleteTextView jobTitleEditTextField;
    private EditText targetLocationEditTextField;

    /**
     * Filled in onActivityCreated after the setup methods have created these widgets;
     * showFieldsInEditMode enables or disables all of them together.
     */
    private View[] editableFields;

    private Context applicationContext;
    private LayoutInflater mInflater;

    private String mRadiusFormat;

    /**
     * True while the screen is in edit mode; changed only through setIsEditing.
     */
    private boolean mIsEditing = false;

    private Animation mInTargetAnimation;
    private Animation mOutTargetAnimation;
    private Animation mInTargetEditAnimation;
    private Animation mOutTargetEditAnimation;

    /**
     * Edit state restored from a saved Bundle. It stays null unless there was one, and
     * onCreateOptionsMenu applies it once and then sets it back to null.
     */
    private Boolean wasEditing = null;

    /**
     * Kept so onDestroyView can unregister the same receiver that setupTargetLocationField
     * registered.
     */
    private BroadcastReceiver locationReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_matching_preferences;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement EditBarCallback; if it does not, the cast failure is logged to
        // Crashlytics and rethrown with a message naming the activity.
        try {
            mEditBarCallback = (EditBarCallback)activity;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
            throw new ClassCastException(activity.toString()
                    + " must implement EditBarCallback.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        // For a logged-in user a fetch of the jobseeker profile is submitted through the bus, off
        // the main thread via DataProcessor.
        if(SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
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

        // The inflater and radius format must be set before the setup methods run, because the
        // list setups inflate placeholders and the radius spinner listener formats its label with
        // mRadiusFormat.
        mInflater = getActivity().getLayoutInflater();
        mRadiusFormat = getString(R.string.target_locaton_radius);
        compensationList = StaticDataMemoryCache.getAllCompensations();

        ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
        profile = ZalnoRexApplication.getJobseekerProfile(applicationContext);

        // With no stored profile the user data is cleared in both shared preferences and the
        // database, and the user is sent to the launch activity. None of the widgets are set up in
        // this case.
        if (profile == null) {
            Crashlytics.log("EditMatchingPreferencesFragment - user has no profile! Clearing info and kicking to launch activity");
            SharedPreferencesUtils.clearUserInformation(applicationContext);
            DatabaseHelper.clearUserInformation(applicationContext);
            ZalnoRexApplication.refreshJobseekerProfile(applicationContext);

            ((EditMatchingPreferencesActivity)getActivity()).launchLaunchActivity();
            getActivity().finish();
        } else {
            View root = getView();

            // These setup calls read the profile, which the check above guarantees is not null,
            // and they create the widgets that editableFields and populateWithCurrentValues use.
            setupTargetJobTitleField(root);
            setupTargetLocationField(root);
            setupTargetCompensationField(root);

            setupTargetDisciplines(root);
            setupTargetIndustries(root);

            // The header animations are loaded only after the field setup; showFieldsInEditMode
            // assigns them to the flipper again each time edit mode changes.
            mInTargetAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_target_header);
            mOutTargetAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_target_header);

            mInTargetEditAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_target_edit);
            mOutTargetEditAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_target_edit);

            editableFields = new View[] {jobTitleEditTextField, targetCompensationSpinner,
                    targetLocationEditTextField, targetRadiusSpinner};

            // The restored edit state is only recorded here and applied later in
            // onCreateOptionsMenu, once the menu exists.
            if(savedInstanceState != null) {
                wasEditing = savedInstanceState.getBoolean(IS_EDITING_PROFILE);
            }
            populateWithCurrentValues(profile);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made with the view in setupTargetLocationField.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current mode so that a recreated fragment can come back in edit mode.
        outState.putBoolean(IS_EDITING_PROFILE, mIsEditing);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker.track("MatchingPreferencesViewed", getActivity());

        // Reloads the profile on every resume and redraws from it, so the rows and selections show
        // stored values each time the screen comes back to the front.
        ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
        profile = ZalnoRexApplication.getJobseekerProfile(applicationContext);
        populateWithCurrentValues(profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Applies the restored edit state a single time; clearing it keeps later menu rebuilds
        // from setting the mode again.
        if (wasEditing != null) {
            setIsEditing(wasEditing.booleanValue());
            wasEditing = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                setIsEditing(true);
                break;
            // Cancel discards edits: focus is dropped, error icons and messages are cleared, the
            // widgets are redrawn from the stored profile and the screen leaves edit mode.
            case R.id.action_cancel:
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
                clearAllStatusDrawables();
                populateWithCurrentValues(profile);
                setIsEditing(false);
                break;
            case R.id.action_save:
                // Save sends the current id sets together with the values now in the widgets.
                saveChanges(disciplineIdsToBeSaved,industryIdsToBeSaved);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final boolean drawerOpen = ((EditMatchingPreferencesActivity)getActivity()).isNavigationDrawerOpen();
        // The edit action is hidden while the navigation drawer is open and while already in edit
        // mode.
        menu.findItem(R.id.action_edit).setVisible(!drawerOpen && !mIsEditing);
        super.onPrepareOptionsMenu(menu);
    }

    private void setIsEditing(boolean isEditing) {
        // Nothing happens when the mode is unchanged, so the callback and the view changes run
        // only on a real transition. On each transition the location field is reset to the stored
        // target location, which drops any location typed and not saved.
        if(mIsEditing != isEditing) {
            mIsEditing = isEditing;
            mEditBarCallback.onEdit(mIsEditing);
            showFieldsInEditMode(mIsEditing);
            if(profile != null && profile.getTargetLocation() != null) {
                targetLocationEditTextField.setText(profile.getTargetLocation());
            }
        }
    }

    // Saves the edited matching profile to the API in the background,
    // then posts job matches.
    private void saveChanges(Set<Integer> disciplineIdsToReallyUse, Set<Integer> industryIdsToReallyUse) {
        // The current profile is taken from the stored profile before the task starts, and the
        // edited one from the widgets and the given sets. They are passed to execute in that order
        // and read back as params[0] and params[1].
        final MatchingProfile currentProfile = MatchingProfile.createMatchingProfileFrom(profile);
        final MatchingProfile updateProfile = constructEditedProfile(disciplineIdsToReallyUse, industryIdsToReallyUse);

        new AsyncTask<MatchingProfile, Void, HashMap<MatchingPreferencesErrorCategory, String>>() {
            ProgressDialog blocker;

            @Override
            protected void onPreExecute() {
                // A non-cancelable, indeterminate dialog blocks the screen for as long as the save
                // runs.
                blocker = new ProgressDialog(getActivity());
                blocker.setIndeterminate(true);
                blocker.setTitle(R.string.matching_preferences_saving_title);
                blocker.setMessage(getString(R.string.spinner_message));
                blocker.setCancelable(false);
                blocker.show();
            }

            @Override
            protected HashMap<MatchingPreferencesErrorCategory, String> doInBackground(MatchingProfile... params) {
                MatchingProfile currentMatchingProfile = params[0];
                MatchingProfile editedMatchingProfile = params[1];

                HashMap<MatchingPreferencesErrorCategory, String> errorMap = new HashMap<MatchingPreferencesErrorCategory, String>();
                // Each save step returns its own error entries, and they are merged into one map.
                // If an UnauthorizedRequestException is thrown, the remaining save steps are
                // skipped, the user data is cleared and the task ends there: the refresh and the
                // job-matches post below would need the profile just cleared.
                MatchingProfileUpdater matchingProfileUpdater = MatchingProfileUpdaterFactory.chooseMatchingProfileUpdater(applicationContext);
                try {
                    errorMap.putAll(matchingProfileUpdater.saveTargetJobTitle(currentMatchingProfile, editedMatchingProfile));
                    errorMap.putAll(matchingProfileUpdater.saveTargetLocation(currentMatchingProfile, editedMatchingProfile));
                    errorMap.putAll(matchingProfileUpdater.saveTargetCompensation(currentMatchingProfile, editedMatchingProfile));
                    errorMap.putAll(matchingProfileUpdater.saveTargetDisciplines(currentMatchingProfile, editedMatchingProfile));
                    errorMap.putAll(matchingProfileUpdater.saveTargetIndustries(currentMatchingProfile, editedMatchingProfile));
                } catch(UnauthorizedRequestException e) {
                    SharedPreferencesUtils.clearUserInformation(applicationContext);
                    DatabaseHelper.clearUserInformation(applicationContext);
                    ZalnoRexApplication.refreshJobseekerProfile(applicationContext);

                    // getActivity returns null once the fragment is detached, so the launch
                    // activity is started only while the fragment is still added.
                    if(isAdded()) {
                        ((EditMatchingPreferencesActivity) getActivity()).launchLaunchActivity();
                    }
                    // The map returned here holds only the entries from steps that finished before
                    // the exception; onPostExecute still runs with it.
                    return errorMap;
                }

                // Refresh the matching preferences
                ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
                // The profile field is reassigned on the background thread and read by
                // onPostExecute on the main thread.
                profile = ZalnoRexApplication.getJobseekerProfile(applicationContext);

                // The job-matches post runs directly. If it throws, the exception is logged and
                // the same post is submitted as a bus command through DataProcessor, and no entry
                // is added to the error map, so this step alone never keeps the screen in edit
                // mode.
                try {
                    new PostJobMatchesRequest(applicationContext).execute();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    DataProcessor.runProcess(new Runnable() {
                        @Override
                        public void run() {
                            BusHelper.submitCommandSync(applicationContext, new PostJobMatchesCommand());
                        }
                    });
                }

                return errorMap;
            }

            @Override
            protected void onPostExecute(HashMap<MatchingPreferencesErrorCategory,String> newErrorMessages) {
                // An empty map means every save step succeeded: the widgets are redrawn from the
                // refreshed profile and the screen leaves edit mode. Otherwise edit mode stays on
                // and the errors are shown on the fields.
                clearAllStatusDrawables();
                if(newErrorMessages.isEmpty()) {
                    populateWithCurrentValues(profile);
                    setIsEditing(false);
                } else {
                    populateValuesWithErrorMessages(newErrorMessages);
                }
                // ProgressDialog.dismiss throws IllegalArgumentException when its window is no
                // longer attached, for example when the activity has gone during the save, and
                // that exception is ignored here.
                try {
                    blocker.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        }.execute(currentProfile, updateProfile);
    }

    /**
     * Removes the right-hand error icon and the error text from the job title, the location and
     * the compensation spinner. The spinner's entry is reached through the android.R.id.text1 view
     * of its selected item, so the spinner must have a selected view.
     */
    private void clearAllStatusDrawables() {
        jobTitleEditTextField.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        jobTitleEditTextField.setError(null);

        targetLocationEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        targetLocationEditTextField.setError(null);

        TextView compensationDisplayView = ((TextView)((targetCompensationSpinner.getSelectedView().findViewById(android.R.id.text1))));
        compensationDisplayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        compensationDisplayView.setError(null);
    }

    /**
     * Each category present in the map is handled on its own, so one save can mark several fields.
     * Disciplines and industries have no single field to mark, so their messages are shown as
     * toasts.
     */
    private void populateValuesWithErrorMessages(HashMap<MatchingPreferencesErrorCategory, String> errorMessages) {
        // Right now, if our attempt to alter our matching profile fails when there is no
        // internet connection, we reset the entire view
        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.NO_INTERNET)) {
            populateWithCurrentValues(profile);
            Toast.makeText(applicationContext, MatchingPreferencesErrorCategory.NO_INTERNET.toString(), Toast.LENGTH_LONG).show();
        }

        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.JOB_TITLE)) {
            jobTitleEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_error_indicator, 0);
            jobTitleEditTextField.setError(errorMessages.get(MatchingPreferencesErrorCategory.JOB_TITLE));
        }

        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.LOCATION)) {
            targetLocationEditTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_error_indicator, 0);
            targetLocationEditTextField.setError(errorMessages.get(MatchingPreferencesErrorCategory.LOCATION));
        }

        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.COMPENSATION)) {
            TextView compView = ((TextView)((targetCompensationSpinner.getSelectedView().findViewById(android.R.id.text1))));
            compView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_error_indicator, 0);
            compView.setError(errorMessages.get(MatchingPreferencesErrorCategory.COMPENSATION));
        }

        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.DISCIPLINES)) {
            Toast.makeText(applicationContext, errorMessages.get(MatchingPreferencesErrorCategory.DISCIPLINES), Toast.LENGTH_LONG).show();
        }

        if(errorMessages.containsKey(MatchingPreferencesErrorCategory.INDUSTRIES)) {
            Toast.makeText(applicationContext, errorMessages.get(MatchingPreferencesErrorCategory.INDUSTRIES), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the profile to save from what the widgets show now. The job title is used as typed,
     * while the location is trimmed, so " 94107 " is saved as "94107". The radius is the value of
     * the selected TargetLocationRadius and the compensation is the selected Compensation.
     */
    private MatchingProfile constructEditedProfile(Set<Integer> disciplineIdsToBeUsed, Set<Integer> industryIdsToBeUsed) {
        MatchingProfile editedMatchingProfile = new MatchingProfile();

        editedMatchingProfile.setTargetJobTitle(jobTitleEditTextField.getText().toString());

        String targetLocation = targetLocationEditTextField.getText().toString();
        if (targetLocation != null) {
            targetLocation = targetLocation.trim();
        }
        editedMatchingProfile.setTargetLocation(targetLocation);

        TargetLocationRadius targetLocationRadius = (TargetLocationRadius) targetRadiusSpinner.getSelectedItem();
        editedMatchingProfile.setTargetRadius(targetLocationRadius.getValue());

        editedMatchingProfile.setTargetCompensation(((Compensation) targetCompensationSpinner.getSelectedItem()));

        // The sets are copied, so removing rows or picking new items while the save runs does not
        // change the profile being saved.
        editedMatchingProfile.setTargetDisciplineIds(new HashSet<Integer>(disciplineIdsToBeUsed));
        editedMatchingProfile.setTargetIndustryIds(new HashSet<Integer>(industryIdsToBeUsed));

        return editedMatchingProfile;
    }

    /**
     * Switches every widget between view and edit mode. The flipper gets its click listener back,
     * because mTargetOnClickListener removes it after flipping, and it returns to child 0 with the
     * header animations.
     */
    private void showFieldsInEditMode(boolean isEditMode) {
        for (View v : editableFields) {
            v.setEnabled(isEditMode);
        }

        targetContainer.setOnClickListener(mTargetOnClickListener);
        targetEditButton.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        if(targetContainer.getDisplayedChild() > 0) {
            targetContainer.setDisplayedChild(0);
        }
        targetContainer.setInAnimation(mInTargetAnimation);
        targetContainer.setOutAnimation(mOutTargetAnimation);
        targetContainer.setEnabled(isEditMode);

        // Discipline and industry rows share the same row layout, so the same remove-button id is
        // looked up in both lists.
        for(View disciplineView : disciplineViews) {
            disciplineView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_remove_button)
                    .setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }

        for(View industryView : industryViews) {
            industryView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_remove_button)
                    .setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }

        // In edit mode the add item is taken out and the "none selected" placeholder appears only
        // if the list has no other child. In view mode the placeholder is taken out and the add
        // item is inserted if the list has room.
        if (isEditMode) {
            disciplineList.removeView(mAddExpertise);
            insertEmptyExpertise();

            industryList.removeView(mAddIndustry);
            insertEmptyIndustry();
        } else {
            disciplineList.removeView(mEmptyExpertise);
            insertAddExpertise();

            industryList.removeView(mEmptyIndustry);
            insertAddIndustry();
        }
    }

    /**
     * Returns the EditText with the given id, focusable but disabled. A touch on it while not
     * editing calls mStartEditClick, which enables it and turns on edit mode.
     */
    public EditText setupEditText(View root, int id) {
        EditText editText = ((EditText)(root.findViewById(id)));
        editText.setFocusable(true);
        editText.setEnabled(false);

        // This should allow the user to activate edit mode by tapping on a field
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first ACTION_DOWN outside edit mode starts editing. Returning false
                // leaves the rest of the touch to the view's normal handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN && !mIsEditing) {
                    mStartEditClick.onClick(v);
                }

                // Return true if we don't want to receive another event from this view until
                // the MotionEvent.ACTION_UP event has been fired
                return false;
            }
        });
        return editText;
    }

    /**
     * The job title field gets autocomplete suggestions from JobTitleAutocompleteAdapter and
     * starts disabled.
     */
    private void setupTargetJobTitleField(View root) {
        jobTitleEditTextField = ((AutoCompleteTextView)(root.findViewById(R.id.edit_matching_preferences_current_job_title)));
        jobTitleEditTextField.setAdapter(new JobTitleAutocompleteAdapter(getActivity()));
        jobTitleEditTextField.setEnabled(false);
        jobTitleEditTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action saves at once with the current sets. Returning false
                // lets the default editor handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    saveChanges(disciplineIdsToBeSaved, industryIdsToBeSaved);
                }
                return false;
            }
        });
    }

    /**
     * Wires the target header flipper, the location text field, the GPS button and the radius
     * spinner. It reads profile.getTargetLocation, so the profile must not be null when it is
     * called.
     */
    private void setupTargetLocationField(View root) {
        targetLocationTextView = ((TextView)(root.findViewById(R.id.activity_edit_matching_preferences_current_target_location_text_view)));
        targetLocationTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        targetLocationRadiusTextView = ((TextView)(root.findViewById(R.id.activity_edit_matching_preferences_location_radius_container_radius_text_view)));

        targetEditButton = ((ImageView)(root.findViewById(R.id.edit_matching_preferences_target_location_edit_button)));
        targetContainer = ((ViewFlipper)(root.findViewById(R.id.edit_matching_preferences_target_header_container)));
        targetContainer.setOnClickListener(mTargetOnClickListener);
        targetContainer.setInAnimation(mInTargetAnimation);
        targetContainer.setOutAnimation(mOutTargetAnimation);
        targetContainer.setEnabled(false);

        targetLocationEditTextField = setupEditText(root, R.id.activity_edit_matching_preferences_location_text_view);

        if(profile.getTargetLocation() != null) {
            targetLocationEditTextField.setText(profile.getTargetLocation());
        }

        // One dialog is shared by the GPS button and the receiver below. A tap shows it, and it
        // goes away either when the receiver handles a broadcast or after 5000 ms with a message.
        final TimedProgressDialog blocker = new TimedProgressDialog(getActivity());
        blocker.setIndeterminate(true);
        blocker.setTitle(R.string.matching_preferences_saving_title);
        blocker.setCancelable(false);
        blocker.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The receiver listens for the local "NEWLOCATION" broadcast. The postal code is written
        // into the field only while editing; in every case the progress dialog is dismissed. It is
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mIsEditing && context != null) {
                    Address address = LocationService.getCurrentAddress(context);
                    blocker.dismiss();
                    if (address != null) {
                        String postalCode = address.getPostalCode();
                        targetLocationEditTextField.setText(postalCode);
                    }
                } else {
                    blocker.dismiss();
                }
            }
        }, new IntentFilter("NEWLOCATION"));

        ImageView gpsButton = ((ImageView)(root.findViewById(R.id.current_profile_location_button)));
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blocker.showAndDismissIfStillShowingAfter(5000L, "We couldn't locate you at this time.");
                // Asks LocationService for a new location; the answer comes back later through the
                // local "NEWLOCATION" broadcast handled by the receiver above.
                LocationService.requestLocationUpdate(applicationContext);
            }
        });

        RadiusAdapter spinnerAdapter = new RadiusAdapter(getActivity(), android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetRadiusSpinner = ((Spinner) (root.findViewById(R.id.activity_edit_matching_preferences_location_radius_container_spinner)));
        targetRadiusSpinner.setAdapter(spinnerAdapter);
        targetRadiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the radius label in step with the spinner by formatting the chosen
                // option's description with mRadiusFormat.
                RadiusAdapter radiusAdapter = (RadiusAdapter) adapterView.getAdapter();
                final String targetRadius = radiusAdapter.getItem(position).getDescription();
                targetLocationRadiusTextView.setText(String.format(mRadiusFormat, targetRadius));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The spinner's positions follow the order of compensationList, and
     * displayCurrentTargetCompensation relies on that order when it selects an item by its index
     * in the list.
     */
    private void setupTargetCompensationField(View root) {
        TargetCompensationAdapter adapter = new TargetCompensationAdapter(getActivity(), compensationList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetCompensationSpinner = ((Spinner)(root.findViewById(R.id.edit_matching_preferences_target_compensation_spinner)));
        targetCompensationSpinner.setEnabled(false);
        targetCompensationSpinner.setAdapter(adapter);
    }

    private void setupTargetDisciplines(View root) {
        disciplineList = ((LinearLayout)(root.findViewById(R.id.edit_matching_preferences_target_expertise_list)));

        // The empty placeholder for expertise is inflated against disciplineList, but with
        // attachToRoot false it is only added to it later, in insertEmptyExpertise.
        mEmptyExpertise = (TextView)mInflater.inflate(R.layout.activity_edit_matching_preferences_list_item_any_target, disciplineList, false);
        mEmptyExpertise.setText(R.string.matching_preferences_none_selected);

        // The add item is inflated the same way as the placeholder. A tap on it opens the
        // multi-select list with the current discipline ids under request code 0, which
        // onActivityResult handles.
        mAddExpertise = (TextView)mInflater.inflate(R.layout.activity_edit_matching_preferences_list_item_any_target, disciplineList, false);
        mAddExpertise.setText(R.string.target_expertise_add);

        mAddExpertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> disciplineIds = new ArrayList<Integer>(disciplineIdsToBeSaved);
                MultiSelectListActivity.startMeForResult(EditMatchingPreferencesFragment.this, disciplineIds, 0);
            }
        });
    }

    private void setupTargetIndustries(View root) {
        industryList = ((LinearLayout)(root.findViewById(R.id.edit_matching_preferences_target_industry_list)));

        mEmptyIndustry = (TextView)mInflater.inflate(R.layout.activity_edit_matching_preferences_list_item_any_target, industryList, false);
        mEmptyIndustry.setText(R.string.matching_preferences_none_selected);

        // Same pattern as for disciplines, but the picker is opened with request code 1 so that
        // onActivityResult can tell the two results apart.
        mAddIndustry = (TextView)mInflater.inflate(R.layout.activity_edit_matching_preferences_list_item_any_target, industryList, false);
        mAddIndustry.setText(R.string.target_industry_add);

        mAddIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> industryIds = new ArrayList<Integer>(industryIdsToBeSaved);
                MultiSelectListActivity.startMeForResult(EditMatchingPreferencesFragment.this, industryIds, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK goes through here; OK results with another request code are ignored, and
        // other result codes go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // The chosen list replaces the set, so duplicate ids collapse into one. The save
                // starts at once and the rows are rebuilt from the set. This runs before onResume,
                // which then redraws from the stored profile, and a save with no errors redraws
                // again from the refreshed profile when it finishes.
                final List<Integer> disciplineIds = data.getIntegerArrayListExtra("SELECTED_DATA");
                disciplineIdsToBeSaved.clear();
                disciplineIdsToBeSaved.addAll(disciplineIds);
                saveChanges(disciplineIdsToBeSaved, industryIdsToBeSaved);
                updateDisciplineDisplay();
            } else if (requestCode == 1) {
                final List<Integer> industryIds = data.getIntegerArrayListExtra("SELECTED_DATA");
                industryIdsToBeSaved.clear();
                industryIdsToBeSaved.addAll(industryIds);
                saveChanges(disciplineIdsToBeSaved, industryIdsToBeSaved);
                updateIndustryDisplay();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The display methods read the profile field rather than this parameter; every caller passes
     * that field. They add ids to the current sets, and both sets are then replaced by sets
     * freshly packaged from the profile.
     */
    private void populateWithCurrentValues(JobseekerProfile profile) {
        if (profile != null) {
            displayCurrentTargetJobTitle();
            displayCurrentTargetLocation();
            displayCurrentTargetCompensation();
            displayCurrentTargetDisciplines();
            displayCurrentTargetIndustries();
            disciplineIdsToBeSaved = profile.packageTargetDisciplines();
            industryIdsToBeSaved = profile.packageTargetIndustries();
        } else {
            Toast.makeText(applicationContext, "Problem loading profile", Toast.LENGTH_LONG).show();
        }
    }

    private void displayCurrentTargetJobTitle() {
        if (profile != null && profile.hasTargetJobTitle()) {
            jobTitleEditTextField.setText(profile.getTargetJobTitle());
        }
    }

    /**
     * Writes the stored location into the header text and selects the spinner option whose value
     * equals the stored radius. For example, if the third option's value matches, position 2 is
     * selected and its description is formatted into the label. With no match, the spinner and the
     * label stay as they were.
     */
    private void displayCurrentTargetLocation() {
        targetLocationTextView.setText(profile.getTargetLocation());
        int targetRadius = profile.getTargetRadius();
        TargetLocationRadius[] radii = TargetLocationRadius.getRadiusOptions();
        for(int i = 0; i < radii.length; ++i) {
            if(radii[i].getValue() == targetRadius) {
                targetRadiusSpinner.setSelection(i);
                targetLocationRadiusTextView.setText(String.format(mRadiusFormat, radii[i].getDescription()));
                break;
            }
        }
    }

    /**
     * Finds the compensation whose id equals the profile's and selects it by its index in
     * compensationList. With no stored compensation or no match, the spinner keeps its current
     * selection.
     */
    private void displayCurrentTargetCompensation() {
        if (profile != null && profile.hasTargetCompensation() && compensationList != null) {
            Integer targetCompensationId = profile.getTargetCompensation().getId();
            for (Compensation compensation : compensationList) {
                if (compensation.getId() == targetCompensationId.intValue()) {
                    targetCompensationSpinner.setSelection(compensationList.indexOf(compensation));
                }
            }
        }
    }

    /**
     * Rebuilds the discipline rows from the id set through the in-memory static data cache. The
     * rows follow HashSet order, not the order in which items were picked.
     */
    private void updateDisciplineDisplay() {
        disciplineList.removeAllViews();
        for (Integer disciplineId : disciplineIdsToBeSaved) {
            Discipline discipline = StaticDataMemoryCache.getDiscipline(disciplineId);
            addTargetDisciplineRow(discipline);
        }
        insertAddExpertise();
    }

    /**
     * Builds rows from the disciplines stored in the profile and skips entries whose discipline is
     * null.
     */
    private void displayCurrentTargetDisciplines() {
        disciplineList.removeAllViews();
        ForeignCollection<JobseekerTargetDiscipline> targetDisciplines = profile.getTargetDisciplines();
        for (JobseekerTargetDiscipline targetDiscipline : targetDisciplines) {
            Discipline discipline = targetDiscipline.getDiscipline();
            if (discipline != null) {
                addTargetDisciplineRow(discipline);
                disciplineIdsToBeSaved.add(discipline.getId());
            }
        }

        insertAddExpertise();
    }

    /**
     * Each row is tagged with its discipline id, and its remove button is tagged with the row. The
     * click handler therefore gets both the row to remove and the id to drop from the set from the
     * clicked button alone.
     */
    private void addTargetDisciplineRow(final Discipline discipline) {
        // Inflating against disciplineList without attaching gives the row that parent's layout
        // params, and it is added below with addView.
        final View disciplineRowView = mInflater.inflate(R.layout.edit_matching_preferences_target_row, disciplineList, false);
        disciplineRowView.setTag(Integer.valueOf(discipline.getId()));

        final TextView textView = (TextView)disciplineRowView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_text_view);
        textView.setText(discipline.getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final View removeButton = disciplineRowView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_remove_button);
        removeButton.setTag(disciplineRowView);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one target discipline is always kept: when the set holds one id or
                // none, removal is refused with a toast.
                if (disciplineIdsToBeSaved.size() <= 1) {
                    Toast.makeText(applicationContext, R.string.one_target_discipline_error, Toast.LENGTH_SHORT).show();
                } else {
                    final View parentView = (View)view.getTag();
                    Integer disciplineIdToRemove = (Integer)parentView.getTag();

                    disciplineIdsToBeSaved.remove(disciplineIdToRemove);
                    disciplineList.removeView(parentView);
                    insertEmptyExpertise();
                }
            }
        });

        disciplineList.addView(disciplineRowView);
        disciplineViews.add(disciplineRowView);
    }

    /**
     * The add item is inserted only if it is not already in a parent and the list has fewer than 5
     * children. For example, with 4 rows it becomes the fifth child, while with 5 rows it is left
     * out.
     */
    public void insertAddExpertise() {
        View parent = (View) mAddExpertise.getParent();
        if (parent == null && disciplineList.getChildCount() < 5) {
            disciplineList.addView(mAddExpertise);
        }
    }

    /**
     * The placeholder is added only when the list has no children at all.
     */
    public void insertEmptyExpertise() {
        if (disciplineList.getChildCount() == 0) {
            disciplineList.addView(mEmptyExpertise);
        }
    }

    /**
     * Same as updateDisciplineDisplay, but it looks up industries in the cache.
     */
    private void updateIndustryDisplay() {
        industryList.removeAllViews();
        for (Integer industryId : industryIdsToBeSaved) {
            Industry industry = StaticDataMemoryCache.getIndustry(industryId);
            addIndustryRow(industry);
        }
        insertAddIndustry();
    }

    private void displayCurrentTargetIndustries() {
        industryList.removeAllViews();
        ForeignCollection<JobseekerTargetIndustry> targetIndustries = profile.getTargetIndustries();
        for (JobseekerTargetIndustry targetIndustry : targetIndustries) {
            Industry industry = targetIndustry.getIndustry();
            if (industry != null) {
                addIndustryRow(industry);
                industryIdsToBeSaved.add(industry.getId());
            }
        }

        insertAddIndustry();
    }

    /**
     * Unlike discipline rows, industry rows allow the last row to be removed, and the remove
     * button is made visible here when the row is added during edit mode.
     */
    private void addIndustryRow(final Industry industry) {
        final View industryRowView = mInflater.inflate(R.layout.edit_matching_preferences_target_row, null);
        industryRowView.setTag(Integer.valueOf(industry.getId()));

        final TextView textView = (TextView)industryRowView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_text_view);
        textView.setText(industry.getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final View removeButton = industryRowView.findViewById(R.id.activity_edit_matching_preferences_list_item_target_discipline_remove_button);
        removeButton.setTag(industryRowView);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View parentView = (View)view.getTag();
                Integer targetIndustryId = (Integer)parentView.getTag();

                // When the last row goes, the list is empty and insertEmptyIndustry shows the
                // placeholder.
                industryIdsToBeSaved.remove(targetIndustryId);
                industryList.removeView(parentView);
                insertEmptyIndustry();
            }
        });

        if(mIsEditing) {
            removeButton.setVisibility(View.VISIBLE);
        }

        industryList.addView(industryRowView);
        industryViews.add(industryRowView);
    }

    /**
     * The same rule as insertAddExpertise applies: add only when not already attached and when
     * there are fewer than 5 children.
     */
    public void insertAddIndustry() {
        View parent = (View) mAddIndustry.getParent();
        if (parent == null && industryList.getChildCount() < 5) {
            industryList.addView(mAddIndustry);
        }
    }

    public void insertEmptyIndustry() {
        if (industryList.getChildCount() == 0) {
            industryList.addView(mEmptyIndustry);
        }
    }

    /**
     * Every tap is tracked. In edit mode the tap flips the header to child 1, disables the header,
     * switches it to the edit animations and removes this listener, so only the first tap flips
     * it; showFieldsInEditMode restores the listener and child 0.
     */
    private View.OnClickListener mTargetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventTracker.track("DetermineLocationTapped", getActivity());
            if(mIsEditing) {
                targetContainer.setDisplayedChild(1);
                view.setEnabled(false);
                targetContainer.setInAnimation(mInTargetEditAnimation);
                targetContainer.setOutAnimation(mOutTargetEditAnimation);
                view.setOnClickListener(null);
            }
        }
    };

    // Switches to edit mode when an EditText is touched outside of edit mode
    private View.OnClickListener mStartEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The touched view is enabled at once, ahead of setIsEditing, which then enables all
            // of editableFields.
            view.setEnabled(true);
            setIsEditing(true);
        }
    };
}
