/*
 * Getting started screen where a user types a target job title with autocomplete and continues
 * with either the next button or the keyboard's done action; both end in saveTitle. For a guest,
 * the text goes to validateAndSetTargetJobTitle, and only a true result opens the compensation
 * screen; otherwise a toast asks for a title. For a logged-in user, an AsyncTask saves the title
 * through the matching profile updater and, when no target disciplines exist yet, requests
 * discipline suggestions for that title. The compensation screen then opens unless the session is
 * found ended.
 */
package com.zalnorex.android.fragments.gettingstarted;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedCompensationActivity;
import com.zalnorex.android.adapters.JobTitleAutocompleteAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdater;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdaterFactory;
import com.zalnorex.android.http.GetDisciplineSuggestionsRequest;
import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

public class GettingStartedJobTitleFragment extends BaseGettingStartedFragment {
    private AutoCompleteTextView jobTitleEditText;

    public static GettingStartedJobTitleFragment newInstance() {
        GettingStartedJobTitleFragment fragment = new GettingStartedJobTitleFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Found through the activity, unlike the headings below, which are looked up in this
        // fragment's view.
        jobTitleEditText = (AutoCompleteTextView)getActivity().findViewById(R.id.fragment_gettingstarted_jobtitle_edittext);
        jobTitleEditText.setHint(R.string.fragment_gettingstarted_jobtitle_edittext_caption);
        jobTitleEditText.setAdapter(new JobTitleAutocompleteAdapter(getActivity()));

        TextView heading = (TextView)getView().findViewById(R.id.fragment_gettingstarted_jobtitle_heading);
        heading.setText(R.string.fragment_gettingstarted_jobtitle_heading_caption);

        TextView subHeading = (TextView)getView().findViewById(R.id.fragment_gettingstarted_jobtitle_subheading);
        subHeading.setText(R.string.fragment_gettingstarted_jobtitle_subheading_caption);

        TextView headerText = (TextView)getView().findViewById(R.id.fragment_gettingstarted_header);
        headerText.setText(R.string.fragment_gettingstarted_onscreen_header);

        RelativeLayout nextButton = (RelativeLayout)getView().findViewById(R.id.fragment_gettingstarted_jobtitle_nextbutton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitle();
            }
        });
        jobTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action saves. Returning false leaves the event unconsumed, so the
                // default handling for that action still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    saveTitle();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen counts again.
        EventTracker.track("JobTitleCaptureScreenViewed", getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gettingstarted_job_title;
    }

    private void saveTitle(){

        if (!SharedPreferencesUtils.isUserLoggedIn(getActivity())) {
            // The text is passed as typed, and only a true result moves on.
            if (SharedPreferencesUtils.validateAndSetTargetJobTitle(getActivity(), jobTitleEditText.getText().toString()))
                continueToNextScreen();
            else {
                Toast.makeText(getActivity(), "Please enter a target job title to continue", Toast.LENGTH_LONG).show();
            }
        }else{
            // Read on the main thread before the task starts, so the background work needs
            // neither the view nor the activity.
            final Context context = getActivity().getApplicationContext();
            // The title is read once here, so edits made after the tap do not change what is
            // saved.
            final String targetTitle = jobTitleEditText.getText().toString();

            // Saving data to MatchingProfile
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void> () {
                // Written in doInBackground and read in onPostExecute, which AsyncTask runs after
                // it with the write visible.
                boolean unauthorized;

                @Override
                protected Void doInBackground(Void... params) {

                    MatchingProfileUpdater matchingProfileUpdater = MatchingProfileUpdaterFactory.chooseMatchingProfileUpdater(context);

                    JobseekerProfile currentJobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
                    MatchingProfile currentMatchingProfile = MatchingProfile.createMatchingProfileFrom(currentJobseekerProfile);
                    // Both profiles come from the same stored profile, and only the target one
                    // gets the new title, so the updater receives the before and after states.
                    MatchingProfile targetMatchingProfile = MatchingProfile.createMatchingProfileFrom(currentJobseekerProfile);

                    targetMatchingProfile.setTargetJobTitle(targetTitle);

                    // An UnauthorizedRequestException thrown anywhere in this block ends it and
                    // lands in the catch below.
                    try{
                        matchingProfileUpdater.saveTargetJobTitle(currentMatchingProfile, targetMatchingProfile);

                        // Checked on currentMatchingProfile, the state before this save, so
                        // suggestions are requested only when the stored profile had no target
                        // disciplines.
                        if (!currentMatchingProfile.hasTargetDisciplines()) {
                            try {
                                // A failed suggestion request is logged and does not stop the move
                                // to the compensation screen.
                                new GetDisciplineSuggestionsRequest(context, targetTitle).execute();
                            }
                            catch (PermanentException p) {
                                Crashlytics.logException(p);
                            }
                            catch (TransientException t) {
                                Crashlytics.logException(t);
                            }
                        }

                    }catch(UnauthorizedRequestException e){
                        // The session has ended: the user's data is cleared and the user is sent to
                        // log in again instead of moving on.
                        SharedPreferencesUtils.clearUserInformation(context);
                        DatabaseHelper.clearUserInformation(context);
                        ZalnoRexApplication.refreshJobseekerProfile(context);
                        unauthorized = true;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The save can end after the fragment is detached, when getActivity() is null.
                    if (!isAdded()) {
                        return;
                    }
                    if (unauthorized) {
                        LaunchActivity.startMeForUnauthorizedUser(getActivity());
                    } else {
                        continueToNextScreen();
                    }
                }

            };

            // Started from the click or editor-action handler on the main thread, as AsyncTask
            // requires.
            task.execute();
        }
    }

    /**
     * Shared by both paths: it tracks the save, then starts the compensation screen.
     */
    private void continueToNextScreen() {
        EventTracker.track("JobTitleCaptureScreenSaved", getActivity());
        GettingStartedCompensationActivity.startMe(getActivity());
    }
}
