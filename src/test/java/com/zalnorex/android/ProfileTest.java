/*
 * Exercises the member's profile screen and the screens opened from it against the test server,
 * starting from an account made with the shared sign-up helper. A Robolectric shadow fixes what
 * Geocoder returns, so a location update turns into a chosen postal code. Tests move activities
 * through lifecycle steps with their controllers. A latch holds background tasks to test saves
 * started before data is ready or after the screen is gone. Results are checked through field
 * errors, toasts, the request log and the stored profile.
 */
package com.zalnorex.android;

import static com.zalnorex.android.MatchingPreferencesTest.compensationPosition;
import static com.zalnorex.android.MatchingPreferencesTest.drainWorker;
import static com.zalnorex.android.MatchingPreferencesTest.isEditBarShown;
import static com.zalnorex.android.MatchingPreferencesTest.signUpMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnorex.android.activities.EditCareerHistoryExperiencesActivity;
import com.zalnorex.android.activities.EditPasswordActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.activities.ProfileActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PutCareerHistoryExperiencesRequest;
import com.zalnorex.android.utils.ProfileUpdater;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 23 to 26: the member's profile screen, changing the password, editing the career history
 * and logging out.
 */
public class ProfileTest extends AppTestCase {

    /** Geocodes every location to one address with this postal code. */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {
        /**
         * Static, so a test sets it before the lookup and every shadowed Geocoder returns it; it
         * stays null until some test sets it.
         */
        static String postalCode;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setPostalCode(postalCode);
            return Collections.singletonList(address);
        }
    }

    private static ActivityController<ProfileActivity> startProfile() throws Exception {
        signUpMember("ann@example.com");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Draining the worker and idling the looper puts the loaded profile on screen before any
        // test reads it.
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void clickEditBar(Activity activity, int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
    }

    private static EditText text(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    @Config(shadows = ZipGeocoder.class)
    public void memberEditsProfile() throws Exception {
        ActivityController<ProfileActivity> controller = startProfile();
        final ProfileActivity activity = controller.get();
        String screen = screenText(activity);
        // The read-only screen lists each label followed by its value; the phone has none yet, so
        // its label runs straight into the email label.
        assertTrue(screen, screen.contains("First name\nAnn\nLast name\nLee\nMobile phone\nEmail address\n"
                + "ann@example.com\nLocation\nNew York, NY (10001)\n"));

        // The user leaves the screen and comes back, then edits and asks for the current location.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(isEditBarShown(activity));
        // After the round trip, editing starts with the sign-up zip in the location field.
        assertEquals("10001", text(activity, R.id.location_edit_field).getText().toString());
        ZipGeocoder.postalCode = "60601";
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.8858);
        location.setLongitude(-87.6181);
        // The location service runs with a GPS fix. The shadow ignores the coordinates and returns
        // 60601, which must reach the open editor once the looper idles.
        Robolectric.buildIntentService(LocationService.class,
                new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60601", text(activity, R.id.location_edit_field).getText().toString());

        text(activity, R.id.first_name_edit_field).setText("Anna");
        text(activity, R.id.phone_number_edit_field).setText("5551234");
        text(activity, R.id.email_address_edit_field).setText("anna@example.com");
        ((Spinner) activity.findViewById(R.id.profile_info_highest_degree)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.profile_info_years_experience)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.profile_info_compensation)).setSelection(compensationPosition(4));
        // A short leave keeps the edits.
        controller.pause().resume();
        clickEditBar(activity, R.id.edit_bar_save);
        waitUntil(() -> !isEditBarShown(activity));

        // One save must send a PUT for each changed area: name, phone, email, location and three
        // career-history fields.
        assertTrue(server.getRequests().containsAll(Arrays.asList("PUT api/me/profile/name",
                "PUT api/me/account/mobilephone", "PUT api/me/account/email", "PUT api/me/profile/location",
                "PUT api/me/careerhistory/highestdegree", "PUT api/me/careerhistory/workexperience",
                "PUT api/me/careerhistory/compensation")));
        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(activity);
        // Compensation id 4 was chosen by its spinner position, and the stored profile must hold
        // that id.
        assertEquals(4, profile.getMostRecentCompensation().getId());
        screen = screenText(activity);
        assertTrue(screen, screen.contains("First name\nAnna\nLast name\nLee\nMobile phone\n5551234\nEmail address\n"
                + "anna@example.com\nLocation\nChicago, IL (60601)\nHighest degree\nBachelor's\nYears of experience\n3-5 years\n"));

        ((Switch) activity.findViewById(R.id.searchability_switch)).performClick();
        // Each poll reloads the stored profile, so the wait ends only once the off state has been
        // saved and read back.
        waitUntil(() -> {
            ZalnoRexApplication.refreshJobseekerProfile(activity);
            return !ZalnoRexApplication.getJobseekerProfile(activity).isSearchable();
        });
        assertTrue(server.getRequests().contains("PUT api/me/profile/searchability/off"));

        // With the server out of reach, the switch goes back to the state the server keeps.
        pointApiAtClosedPort();
        final Switch searchability = (Switch) activity.findViewById(R.id.searchability_switch);
        // The tap turns the switch on, the request cannot reach the server, and the switch must
        // fall back to off.
        searchability.performClick();
        waitUntil(() -> !searchability.isChecked());

        // A tap on a field starts editing too.
        text(activity, R.id.last_name_edit_field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Touching a field while not editing is enough to bring up the edit bar.
        assertTrue(isEditBarShown(activity));
    }

    @Test
    public void profileWithNoZipCodeYetIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JobseekerProfile stored = signUpMember("ann@example.com");
        // The zip code is cleared straight in the database, so the stored copy has none when the
        // update compares against it.
        stored.setZipCode(null);
        DatabaseHelper.getInstance(app).getJobseekerProfileDao().update(stored);
        ProfileUpdater updater = new ProfileUpdater(app);
        ZalnoRexApplication.refreshJobseekerProfile(app);
        JobseekerProfile edited = ZalnoRexApplication.getJobseekerProfile(app);
        edited.setZipCode("60601");
        View[] views = new View[8];
        // Arrays.fill puts one plain View in all eight slots; an empty result from updateProfile
        // means no field reported an error.
        Arrays.fill(views, new View(app));
        assertTrue(updater.updateProfile(edited, views, new View(app)).isEmpty());
        assertTrue(server.getRequests().contains("PUT api/me/profile/location"));
    }

    @Test
    public void memberChangesPassword() throws Exception {
        ProfileActivity profile = startProfile().get();
        profile.findViewById(R.id.edit_password_button).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        final EditPasswordActivity activity = Robolectric.buildActivity(EditPasswordActivity.class, next).setup().get();
        final EditText original = text(activity, R.id.edt_orig_password);
        original.setText("wrong");
        text(activity, R.id.edt_new_password).setText("secret2");
        clickEditBar(activity, R.id.action_done);
        waitUntil(() -> original.getError() != null);
        // A wrong current password comes back as an error on that field, ending in a newline.
        assertEquals("The current password is not correct.\n", original.getError().toString());

        Context app = RuntimeEnvironment.getApplication();
        // The token is read before the change so the test can see it replaced.
        String oldToken = SharedPreferencesUtils.getAuthorizationToken(app);
        original.setText("secret1");
        clickEditBar(activity, R.id.action_done);
        waitUntil(activity::isFinishing);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        // The old token is void now; the member goes on with the one the change returned.
        assertNotEquals(oldToken, SharedPreferencesUtils.getAuthorizationToken(app));
        // This fetch runs with the token now stored.
        new GetJobseekerProfileRequest(app).execute();
    }

    @Test
    public void memberEditsCareerHistory() throws Exception {
        ActivityController<ProfileActivity> profileController = startProfile();
        ProfileActivity profile = profileController.get();
        profile.findViewById(R.id.career_history_title).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // Done before the positions are fetched does nothing.
        CountDownLatch hold = holdAsyncTasks();
        ActivityController<EditCareerHistoryExperiencesActivity> controller =
                Robolectric.buildActivity(EditCareerHistoryExperiencesActivity.class, next).setup();
        final Activity activity = controller.get();
        // Done is pressed while the fetch is held; releasing the latch afterwards lets the fetch
        // finish.
        clickEditBar(activity, R.id.action_done);
        hold.countDown();
        final ListView list = (ListView) activity.findViewById(R.id.career_history_listview);
        // The list is ready once it has an adapter and shows the add-another row.
        waitUntil(() -> list.getAdapter() != null && findText(list, activity.getString(R.string.add_another_position)) != null);
        findText(list, activity.getString(R.string.add_another_position)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final View row = list.getChildAt(0);
        ((TextView) row.findViewById(R.id.job_title_edittext)).setText("Developer");
        ((TextView) row.findViewById(R.id.company_title_edittext)).setText("Acme");
        // Months are 0-based: the start is June 2020 and the end January 2019, so the start is
        // after the end.
        pickDate(row, R.id.start_date_parent, 2020, 5);
        pickDate(row, R.id.end_date_parent, 2019, 0);
        clickEditBar(activity, R.id.action_done);
        // The server refuses a start after the end; the row shows it.
        waitUntil(() -> endDateError(list) != null);
        assertEquals(activity.getString(R.string.toast_start_date_after_end_date), endDateError(list));

        // Marking the position current and back clears the end date; the recycled row now asks for it.
        Switch present = (Switch) list.getChildAt(0).findViewById(R.id.present_job);
        present.performClick();
        present.performClick();
        clickEditBar(activity, R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        // The missing end date is flagged on the row after a looper idle, with no wait on the
        // server.
        assertEquals("Please enter an end date.", endDateError(list));
        pickDate(list.getChildAt(0), R.id.end_date_parent, 2021, 0);
        // The end date picked next is answered with the invalid-end-date toast.
        assertEquals(activity.getString(R.string.toast_invalid_end_date), ShadowToast.getTextOfLatestToast());

        clickEditBar(activity, R.id.action_done);
        // With these values the save succeeds, and the row's end-date error is cleared.
        waitUntil(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(endDateError(list));

        // Saved again, and the screen left before the save runs: the save goes on.
        final int saves = Collections.frequency(server.getRequests(), "PUT api/me/careerhistory/experiences");
        hold = holdAsyncTasks();
        clickEditBar(activity, R.id.action_done);
        // The screen is destroyed while its save is held; after release the PUT count must still
        // rise by exactly one.
        controller.pause().stop().destroy();
        hold.countDown();
        waitUntil(() -> Collections.frequency(server.getRequests(), "PUT api/me/careerhistory/experiences") == saves + 1);
        new GetJobseekerProfileRequest(activity).execute();
        // Refetching shows the server keeps the one position.
        assertEquals(1, ZalnoRexApplication.getJobseekerProfile(activity).getJobseekerExperiences().size());

        // Back on the profile the position is listed; with all positions deleted, the title shows again.
        profileController.pause().resume();
        assertTrue(screenText(profile).contains("Developer"));
        // Saving an empty list removes every position; after a refetch and a resume, the
        // career-history title shows and the position is gone.
        new PutCareerHistoryExperiencesRequest(activity, new ArrayList<JobseekerExperience>()).execute();
        new GetJobseekerProfileRequest(activity).execute();
        profileController.pause().resume();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.career_history_title).getVisibility());
        assertFalse(screenText(profile).contains("Developer"));
    }

    private static String endDateError(ListView list) {
        // Reads the end-date error of the first row and returns null when there is none, so
        // callers can wait on it.
        CharSequence error = ((TextView) list.getChildAt(0).findViewById(R.id.end_date_text)).getError();
        return error == null ? null : error.toString();
    }

    /** Opens the row's date picker and sets the month (0-11) and year. */
    private static void pickDate(View row, int parentId, int year, int month) {
        row.findViewById(parentId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is always 1; only month and year are chosen.
        dialog.updateDate(year, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memberLogsOut() throws Exception {
        ProfileActivity activity = startProfile().get();
        Context app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.logout_button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Logging out starts the launch screen, clears the login state and the stored profile, and
        // empties the profile table.
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(app));
        assertNull(ZalnoRexApplication.getJobseekerProfile(app));
        assertEquals(0, DatabaseHelper.getInstance(app).getJobseekerProfileDao().countOf());
        // Six compensations and seven disciplines remain, so static data survives logout.
        assertEquals(6, DatabaseHelper.getInstance(app).getCompensationDao().countOf());
        assertEquals(7, DatabaseHelper.getInstance(app).getDisciplineDao().countOf());
    }
}
