/*
 * Collects a five-digit zip code during onboarding and saves it before opening the job-title
 * screen; the field is prefilled from the device's current address when one is known. The continue
 * button and the keyboard Done action both call saveLocation. It checks the format on the main
 * thread, then geolocates the code in a background task under a non-cancelable progress dialog. A
 * guest's location is then stored in shared preferences. A logged-in user's profile is saved in a
 * second background task through the updater the factory picks. An unauthorized response sends the
 * user back to launch instead of forward.
 */
package com.zalnorex.android.fragments.gettingstarted;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.android.LocationService;
import com.zalnorex.android.R;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedJobTitleActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdater;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdaterFactory;
import com.zalnorex.android.http.UnauthorizedRequestException;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.utils.ZipcodeGeolocator;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class GettingStartedZipCodeFragment extends BaseGettingStartedFragment {
  /**
   * Cached in onActivityCreated so that toasts and background tasks use the application context
   * rather than the activity.
   */
  private Context applicationContext;
  private EditText zipCodeEditText;

  public static GettingStartedZipCodeFragment newInstance() {
    return new GettingStartedZipCodeFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_getting_started_location;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    applicationContext = this.getActivity().getApplicationContext();

    zipCodeEditText = (EditText) this.getView().findViewById(R.id.locationZipCode);
    zipCodeEditText.setHint(R.string.enter_zipcode);

    // Prefill only when an address with a postal code is available; otherwise the field stays
    // empty and shows the hint.
    Address currentAddress = LocationService.getCurrentAddress(getActivity().getApplicationContext());
    if (currentAddress != null && currentAddress.getPostalCode() != null) {
      zipCodeEditText.setText(currentAddress.getPostalCode());
    }

    TextView locationTitleTextView = (TextView) this.getView().findViewById(R.id.locationTitle);
    locationTitleTextView.setText(R.string.location_title);

    TextView locationMessageTextView = (TextView) this.getView().findViewById(R.id.locationMessage);
    locationMessageTextView.setText(R.string.location_message);

    TextView nextContinueTextView = (TextView) this.getView().findViewById(R.id.nextContinueButtonTextView);
    nextContinueTextView.setText(R.string.getting_started_next_button_text);

    RelativeLayout continueButton = (RelativeLayout) this.getView().findViewById(R.id.nextContinueLayout);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveLocation();
      }
    });

    zipCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action saves. Returning false leaves the event unconsumed, so the
        // keyboard's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          GettingStartedZipCodeFragment.this.saveLocation();
        }
        return false;
      }
    });
  }

  private void saveLocation() {
    String zipCode = zipCodeEditText.getText().toString();
    if (StringUtils.isBlank(zipCode)) {
      Toast.makeText(applicationContext, "Please enter a zipcode.", Toast.LENGTH_LONG).show();
      return;
    }

    // Together these checks accept exactly five ASCII digits. The trimmed length must be 5, and
    // the untrimmed text may hold no non-digit at all. So ' 12345' passes the length test but
    // fails on the space, and '1234a' fails on the letter.
    Pattern zipcodePattern = Pattern.compile("[^0-9]");
    if ((zipCode.trim().length() != 5) || (zipcodePattern.matcher(zipCode).find())) {
      Toast.makeText(applicationContext, "Please enter a valid zipcode.", Toast.LENGTH_LONG).show();
    } else {
      new AsyncTask<Void, Void, Boolean>() {
        ProgressDialog blocker;

        @Override
        protected void onPreExecute() {
          // Created on the main thread before the background work starts. Being non-cancelable, it
          // keeps the user on this screen while the geolocation runs; onPostExecute dismisses it.
          blocker = new ProgressDialog(getActivity());
          blocker.setIndeterminate(true);
          blocker.setTitle(R.string.matching_preferences_saving_data_title);
          blocker.setMessage(GettingStartedZipCodeFragment.this.getString(R.string.matching_preferences_saving_data_body_location));
          blocker.setCancelable(false);
          blocker.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
          ZipcodeGeolocator zipcodeGeolocator = new ZipcodeGeolocator(applicationContext);
          // Uses the zip code checked above, read on the main thread, not the field itself.
          return zipcodeGeolocator.geolocateZipcode(zipCode);
        }

        @Override
        protected void onPostExecute(Boolean isZipCodeValid) {
          if (isZipCodeValid) {
            // Guests have no server-side save here, so the location goes to shared preferences.
            // That call validates it again and can still reject it.
            if (!SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
              // Save the current location in prefs
              if (SharedPreferencesUtils.validateAndSetCurrentLocation(applicationContext, zipCodeEditText.getText().toString())) {
                continueToNextScreen();
              } else {
                notifyUserOfInvalidZipcode();
              }
            } else {
              // Saving for a logged-in user can block, so it runs in its own task started from the
              // main thread. The progress dialog below is dismissed as soon as this task is
              // started, not when it ends.
              new AsyncTask<Void, Void, Void>() {
                boolean unauthorized;

                @Override
                protected Void doInBackground(Void... params) {
                  MatchingProfileUpdater matchingProfileUpdater = MatchingProfileUpdaterFactory.chooseMatchingProfileUpdater(applicationContext);

                  JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(applicationContext);

                  // Both profiles are built from the same stored profile, so only the new location
                  // and radius differ between them. The guest updater, for one, saves only when
                  // the locations differ.
                  MatchingProfile currentMatchingProfile = MatchingProfile.createMatchingProfileFrom(jobseekerProfile);
                  MatchingProfile updatedMatchingProfile = MatchingProfile.createMatchingProfileFrom(jobseekerProfile);
                  String targetLocation = zipCode;
                  if (targetLocation != null) {
                    targetLocation = targetLocation.trim();
                  }
                  updatedMatchingProfile.setTargetLocation(targetLocation);
                  // The radius is reset to 50 whenever the zip code is saved from this screen.
                  updatedMatchingProfile.setTargetRadius(50);

                  try {
                    // The returned error map is ignored. An UnauthorizedRequestException clears the
                    // user's data, and the user is sent to log in again instead of moving on.
                    matchingProfileUpdater.saveTargetLocation(currentMatchingProfile, updatedMatchingProfile);
                  } catch (UnauthorizedRequestException e) {
                    // User information in shared preferences and in the database is cleared and
                    // the cached profile refreshed before the flag is set. The launch screen
                    // therefore starts from a logged-out state.
                    SharedPreferencesUtils.clearUserInformation(applicationContext);
                    DatabaseHelper.clearUserInformation(applicationContext);
                    ZalnoRexApplication.refreshJobseekerProfile(applicationContext);
                    unauthorized = true;
                  }
                  return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                  // AsyncTask makes fields written in doInBackground visible in onPostExecute, so
                  // the flag needs no synchronization. isAdded guards getActivity, which is null
                  // once the fragment is detached.
                  if (!unauthorized) {
                    continueToNextScreen();
                  } else if (isAdded()) {
                    LaunchActivity.startMeForUnauthorizedUser(getActivity());
                  }
                }
              }.execute();
            }
          } else {
            notifyUserOfInvalidZipcode();
          }
          // Dismissed on every path, including the invalid-zip path. Dismissing can throw
          // IllegalArgumentException when the activity, and with it the dialog's window, has gone
          // meanwhile; it is ignored then.
          try {
            blocker.dismiss();
          } catch (IllegalArgumentException e) {
          }
        }
      }.execute();
    }
  }

  private void notifyUserOfInvalidZipcode() {
    Toast.makeText(applicationContext, "Your zipcode is invalid, please verify that it is correct and try again.", Toast.LENGTH_LONG).show();
  }

  /**
   * Tracks the saved event and opens the next screen only while the fragment is attached, since
   * either background task may finish after it has left its activity.
   */
  private void continueToNextScreen() {
    if (isAdded()) {
      EventTracker.track("LocationInputCaptureScreenSaved", getActivity());
      GettingStartedJobTitleActivity.startMe(getActivity());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Logged on every resume, so returning to this screen counts as another view.
    EventTracker.track("LocationInputCaptureScreenViewed", getActivity());
  }
}
