/*
 * Getting started screen where a user picks a most recent and a target compensation on two seek
 * bars, each bar's position being an index into one list of Compensation entries. The list comes
 * from the in-memory static data cache, or from a loader when the cache is empty, and only a
 * non-empty list wires the bars and the continue button. A guest's choices go into a new guest
 * jobseeker profile created at once. A logged-in user's choices are saved through the matching
 * profile updater and the profile updater in an AsyncTask. Both paths then open the job matches
 * screen, except when the session is found ended.
 */
package com.zalnorex.android.fragments.gettingstarted;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdater;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdaterFactory;
import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.loaders.CompensationLoader;
import com.zalnorex.android.superbus.CreateJobseekerProfileCommand;
import com.zalnorex.android.superbus.GetZipCodeCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.ProfileUpdater;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GettingStartedCompensationFragment extends BaseGettingStartedFragment {

    /**
     * The bars and the list are shared by wireScreen and the click handler; each bar's progress is
     * read as an index into compensationList.
     */
    private SeekBar mostRecentSeekBar;
    private SeekBar totalTargetSeekBar;
    private ArrayList<Compensation> compensationList;

    public static GettingStartedCompensationFragment newInstance() {
        return new GettingStartedCompensationFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mostRecentSeekBar = (SeekBar) getView().findViewById(R.id.fragment_mostrecentcompensation_seekbar);
        totalTargetSeekBar = (SeekBar) getView().findViewById(R.id.fragment_totaltargetcompensation_seekbar);

        // The cached list is used as returned; only the loader path below sorts its result.
        compensationList = (ArrayList<Compensation>) StaticDataMemoryCache.getAllCompensations();
        if (compensationList.size() > 0) {
            wireScreen();
        } else {
            // Loader id 1 with no arguments. If the loader delivers an empty list nothing is
            // wired, so the bars keep their layout defaults and the continue button gets no
            // listener.
            getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<Compensation>>() {
                @Override
                public Loader<List<Compensation>> onCreateLoader(int id, Bundle args) {
                    return new CompensationLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<Compensation>> compensationsLoader, List<Compensation> compensations) {
                    if (compensations.size() > 0) {
                        // Sorted with the static data comparator before use, so bar positions
                        // follow that order.
                        Collections.sort(compensations, StaticDataMemoryCache.getStaticDataComparator());
                        compensationList = (ArrayList<Compensation>) compensations;
                        wireScreen();
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Compensation>> loader) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen counts again.
        EventTracker.track("SalaryCaptureScreenViewed", getActivity());
    }

    /**
     * Requires a non-empty compensationList: both callers check the size first, and the listener
     * constructor reads entry 0.
     */
    private void wireScreen() {
        TextView mostRecentSeekBarDisplay = (TextView) getView().findViewById(R.id.fragment_mostrecentcompensation_display);
        // Max is size - 1 so every progress value is a valid index; with 10 entries, progress runs
        // from 0 to 9.
        mostRecentSeekBar.setMax(compensationList.size() - 1);
        mostRecentSeekBar.setOnSeekBarChangeListener(new CompensationSeekBarListener(mostRecentSeekBarDisplay, compensationList));
        // The listener is set first, so this move from 0 fires onProgressChanged and the display
        // shows entry 6. SeekBar clamps progress to max, so with 4 entries it lands on 3. With a
        // single entry it stays at 0, and the constructor's text stands.
        mostRecentSeekBar.setProgress(6);

        TextView totalTargetSeekBarDisplay = (TextView) getView().findViewById(R.id.fragment_totaltargetcompensation_display);
        totalTargetSeekBar.setMax(compensationList.size() - 1);
        totalTargetSeekBar.setOnSeekBarChangeListener(new CompensationSeekBarListener(totalTargetSeekBarDisplay, compensationList));
        totalTargetSeekBar.setProgress(6);


        // Looked up through the activity rather than getView(), so the button may sit anywhere in
        // the activity's layout.
        getActivity().findViewById(R.id.fragment_gettingstarted_compensation_gotojobmatches).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Guest path: the profile is built and created directly from the click handler.
                if (! SharedPreferencesUtils.isUserLoggedIn(getActivity())) {
                    Crashlytics.log("Go to job matches clicked");

                    JobseekerProfile jobseekerProfile = new JobseekerProfile();
                    jobseekerProfile.setTargetJobTitle(SharedPreferencesUtils.getTargetJobTitle(getActivity()));
                    // Both compensations come from the bars' current positions, which are valid
                    // indexes because max is size - 1.
                    jobseekerProfile.setTargetCompensation(compensationList.get(totalTargetSeekBar.getProgress()));
                    jobseekerProfile.setMostRecentCompensation(compensationList.get(mostRecentSeekBar.getProgress()));

									  /* Use the current location as zip code in JobseekerProfile */
                    final String zipCode = SharedPreferencesUtils.getCurrentLocation(getActivity());
                    jobseekerProfile.setZipCode(zipCode);

                    // The same location value also becomes the target location, searched with a
                    // fixed radius of 50.
                    jobseekerProfile.setTargetLocation(zipCode);
                    jobseekerProfile.setTargetRadius(50);

                    Crashlytics.log(getClass().getName() + " Saving target location of " + jobseekerProfile.getTargetLocation() + " and radius " + jobseekerProfile.getTargetRadius());

                    try {
                        // Called synchronously from the click handler. A failure is only logged,
                        // and the flow still moves on to the job matches screen.
                        new CreateJobseekerProfileCommand(jobseekerProfile).callCommand(getActivity());
                    }
                    catch (TransientException | PermanentException e) {
                        Crashlytics.log("Error trying to create a guest jobseeker profile");
                    }

                    // The application context is captured, so the runnable holds no reference to
                    // the activity while the zip code command runs.
                    final Context context = getActivity().getApplicationContext();
                    DataProcessor.runProcess(new Runnable() {
                        @Override
                        public void run() {
                            BusHelper.submitCommandSync(context, new GetZipCodeCommand(zipCode));
                        }
                    });

                    continueToNextScreen();
                } else {
                    // Read on the main thread before the task starts, so the background work needs
                    // neither the views nor the activity.
                    final Context context = getActivity().getApplicationContext();
                    // The bar positions are read at tap time, so moving the bars afterwards does
                    // not change what is saved.
                    final Compensation targetCompensation = compensationList.get(totalTargetSeekBar.getProgress());
                    final Compensation mostRecentCompensation = compensationList.get(mostRecentSeekBar.getProgress());
                    // root is used only as an argument to updateProfile.
                    final View root = getView();

                    // Saving data to MatchingProfile
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void> () {
                        // Set in doInBackground and read in onPostExecute; AsyncTask makes that
                        // write visible on the main thread.
                        boolean unauthorized;

                        @Override
                        protected Void doInBackground(Void... params) {
                            MatchingProfileUpdater matchingProfileUpdater = MatchingProfileUpdaterFactory.chooseMatchingProfileUpdater(context);

                            JobseekerProfile currentJobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);

                            MatchingProfile currentMatchingProfile = MatchingProfile.createMatchingProfileFrom(currentJobseekerProfile);
                            // Both matching profiles are built from the same stored profile, and
                            // only the target one gets the new compensation, so the updater
                            // receives the before and after states.
                            MatchingProfile targetMatchingProfile = MatchingProfile.createMatchingProfileFrom(currentJobseekerProfile);
                            targetMatchingProfile.setTargetCompensation(targetCompensation);

                            try{
                                matchingProfileUpdater.saveTargetCompensation(currentMatchingProfile, targetMatchingProfile);
                            }catch(UnauthorizedRequestException e){
                                // The session has ended: the user's data is cleared and the user
                                // is sent to log in again instead of moving on.
                                SharedPreferencesUtils.clearUserInformation(context);
                                DatabaseHelper.clearUserInformation(context);
                                ZalnoRexApplication.refreshJobseekerProfile(context);
                                unauthorized = true;
                                // Returning early skips the jobseeker profile save below, since
                                // the user's data was just cleared.
                                return null;
                            }

                            // Saving data to JobseekerProfile
                            ProfileUpdater profileUpdater = new ProfileUpdater(context);

                            // The edited profile is a copy of a fixed set of fields that then
                            // takes the new most recent compensation. The target compensation
                            // chosen here is saved only through the matching profile.
                            JobseekerProfile editedProfile = copiedProfileFrom(currentJobseekerProfile);
                            editedProfile.setMostRecentCompensation(mostRecentCompensation);

                            profileUpdater.updateProfile(editedProfile, null, root);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs on the main thread once both saves have finished or failed
                            // quietly, or the session was found ended; the fragment may have been
                            // detached by then.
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

                    // execute() is called from the click handler on the main thread, as AsyncTask
                    // requires.
                    task.execute();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gettingstarted_compensation;
    }

    /**
     * Shared by both paths: it tracks the save, then starts JobMatchActivity.
     */
    private void continueToNextScreen() {
        EventTracker.track("SalaryCaptureScreenSaved", getActivity());
        JobMatchActivity.startMe(getActivity());
    }

    /**
     * Inner listener that shows the description of the entry at a bar's position.
     * onProgressChanged ignores fromUser, so setProgress calls from code update the text too.
     */
    class CompensationSeekBarListener implements SeekBar.OnSeekBarChangeListener{

        TextView compensationDisplay;
        List<Compensation> compensationList;

        CompensationSeekBarListener(TextView compensationDisplay, List<Compensation> compensationList) {
            this.compensationDisplay = compensationDisplay;
            this.compensationList = compensationList;
            // Shows entry 0 at once to match a fresh bar's progress of 0; an empty list would
            // throw here.
            compensationDisplay.setText(compensationList.get(0).getDescription());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Crashlytics.log("onProgressChanged for CompensationSeekBar");
            // progress never exceeds size - 1 because wireScreen set the bar's max that way for
            // this same list.
            compensationDisplay.setText(compensationList.get(progress).getDescription());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Copies only names, email, mobile phone, zip code, highest degree, work experience and most
     * recent compensation into a new profile; other fields keep their JobseekerProfile defaults.
     * The new most recent compensation is then set on this copy, not on the object the application
     * returned.
     */
    private JobseekerProfile copiedProfileFrom(JobseekerProfile jobseekerProfile) {

        JobseekerProfile editedJobseekerProfile = new JobseekerProfile();

        editedJobseekerProfile.setFirstName(jobseekerProfile.getFirstName());
        editedJobseekerProfile.setLastName(jobseekerProfile.getLastName());
        editedJobseekerProfile.setEmail(jobseekerProfile.getEmail());
        editedJobseekerProfile.setMobilePhone(jobseekerProfile.getMobilePhone());
        editedJobseekerProfile.setZipCode(jobseekerProfile.getZipCode());
        editedJobseekerProfile.setHighestDegree(jobseekerProfile.getHighestDegree());
        editedJobseekerProfile.setWorkExperience(jobseekerProfile.getWorkExperience());
        editedJobseekerProfile.setMostRecentCompensation(jobseekerProfile.getMostRecentCompensation());

        return editedJobseekerProfile;
    }
}
