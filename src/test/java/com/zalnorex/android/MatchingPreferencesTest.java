/*
 * Drives the matching-preferences screen and its multi-select picker end to end under Robolectric,
 * with requests answered by the test server, whose log each test checks. Helpers at the top set up
 * state: signUpMember stores a guest profile, turns it into an account and reloads the stored
 * profile, while drainWorker and a main-looper idle let background loading settle. Each test edits
 * fields, presses the edit bar's save or cancel and waits for the bar to hide. It then compares
 * the stored profile, the screen text and the request list. ProfileTest imports the static helpers
 * here.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;

import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.MultiSelectListActivity;
import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.StaticData;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.matchingpreferences.MatchingProfileUpdater;
import com.zalnorex.android.fragments.matchingpreferences.MemberMatchingProfileUpdater;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PostAccountRequest;
import com.zalnorex.android.http.PostAccountRequestBody;
import com.zalnorex.android.superbus.CreateJobseekerProfileCommand;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.utils.matchingprofile.MatchingPreferencesErrorCategory;
import com.zalnorex.android.utils.matchingprofile.MatchingProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 21 and 22: editing the matching preferences as a member and as a guest, and the
 * industries / disciplines picker.
 */
public class MatchingPreferencesTest extends AppTestCase {

    /** Signs up a member through the app's requests (over a guest profile) and stores its profile. */
    static JobseekerProfile signUpMember(String email) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loadStaticData();
        BusHelper.submitCommandSync(app, new CreateJobseekerProfileCommand(new JobseekerProfile()));
        PostAccountRequestBody body = new PostAccountRequestBody();
        body.setFirstName("Ann");
        body.setLastName("Lee");
        body.setEmail(email);
        body.setPassword("secret1");
        body.setCurrentZipCode("10001");
        body.setTargetZipCode("10001");
        body.setCurrentCompensationId(3);
        body.setTargetCompensationId(3);
        body.setTargetJobTitle("Java Developer");
        // The account post and the profile fetch are executed one after the other, and the stored
        // profile is read only after both return, so it holds the server's copy with the target
        // title the tests check.
        new PostAccountRequest(app, body).execute();
        new GetJobseekerProfileRequest(app).execute();
        return ZalnoRexApplication.getJobseekerProfile(app);
    }

    /** Waits until the app's worker thread has run everything handed to it so far. */
    static void drainWorker() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Queues one task behind the work already handed to the worker; only when the worker
        // reaches it does the latch drop from 1 to 0, which the wait below polls for.
        DataProcessor.runProcess(done::countDown);
        waitUntil(() -> done.getCount() == 0);
    }

    static boolean isEditBarShown(Activity activity) {
        // The edit bar is the action bar's custom view, which holds save and cancel, so editing
        // mode is read from the DISPLAY_SHOW_CUSTOM bit. Any display options with that bit set
        // count as shown.
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    static int compensationPosition(int id) {
        // Returns the index of the compensation with this id in the cached list and uses it
        // directly as a spinner position, so the spinners must list compensations in the same
        // order. An unknown id fails the test rather than returning -1.
        List<Compensation> compensations = StaticDataMemoryCache.getAllCompensations();
        for (int i = 0; i < compensations.size(); i++) {
            if (compensations.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no compensation " + id);
    }

    private EditMatchingPreferencesActivity startPreferences() throws Exception {
        // setup takes the activity through create, start and resume. The worker drain and looper
        // idle then let the profile load and reach the views before any field is read.
        EditMatchingPreferencesActivity activity = Robolectric.buildActivity(EditMatchingPreferencesActivity.class).setup().get();
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(Activity activity) {
        // Save is a button in the custom action bar view, not a menu item, so it is found in that
        // view and clicked directly.
        activity.getActionBar().getCustomView().findViewById(R.id.edit_bar_save).performClick();
    }

    @Test
    public void memberEditsPreferences() throws Exception {
        signUpMember("ann@example.com");
        final EditMatchingPreferencesActivity activity = startPreferences();
        EditText title = (EditText) activity.findViewById(R.id.edit_matching_preferences_current_job_title);
        // Before any edit, the title field shows the target job title given at sign-up.
        assertEquals("Java Developer", title.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(isEditBarShown(activity));
        title.setText("Sales");
        // Cancel must hide the edit bar and put back the stored title, dropping the typed text.
        activity.getActionBar().getCustomView().findViewById(R.id.edit_bar_cancel).performClick();
        assertFalse(isEditBarShown(activity));
        assertEquals("Java Developer", title.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Title, location, radius and compensation are all changed, so one save must send all four
        // career-target requests.
        title.setText("Software Engineer");
        ((EditText) activity.findViewById(R.id.activity_edit_matching_preferences_location_text_view)).setText("07302");
        ((Spinner) activity.findViewById(R.id.activity_edit_matching_preferences_location_radius_container_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.edit_matching_preferences_target_compensation_spinner)).setSelection(compensationPosition(2));
        save(activity);
        // The save finishes off the main thread, so the test waits for the edit bar to hide before
        // reading requests or the profile.
        waitUntil(() -> !isEditBarShown(activity));

        List<String> requests = server.getRequests();
        // containsAll ignores order and extra entries; the POST to jobmatches must follow a save
        // along with the four PUTs.
        assertTrue(requests.toString(), requests.containsAll(Arrays.asList("PUT api/me/careertarget/title",
                "PUT api/me/careertarget/location", "PUT api/me/careertarget/compensation", "POST api/jobmatches")));
        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(activity);
        assertEquals("Software Engineer", profile.getTargetJobTitle());
        assertEquals("07302", profile.getTargetLocation());
        // Radius spinner position 2 is expected to be stored as 25, which the screen then shows as
        // "Within 25 mi" under the location.
        assertEquals(25, profile.getTargetRadius());
        assertEquals(2, profile.getTargetCompensation().getId());
        String screen = screenText(activity);
        assertTrue(screen, screen.contains("07302\nWithin 25 mi"));
    }

    @Test
    public void guestEditsPreferencesLocallyAndSeesLocationErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loadStaticData();
        // A guest is a locally stored profile with no account, built by hand here with a 50-mile
        // radius and the first cached compensation.
        JobseekerProfile guest = new JobseekerProfile();
        guest.setTargetJobTitle("Java Developer");
        guest.setTargetLocation("10001");
        guest.setTargetRadius(50);
        guest.setMostRecentCompensation(StaticDataMemoryCache.getAllCompensations().get(0));
        BusHelper.submitCommandSync(app, new CreateJobseekerProfileCommand(guest));
        final EditMatchingPreferencesActivity activity = startPreferences();

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        final EditText location = (EditText) activity.findViewById(R.id.activity_edit_matching_preferences_location_text_view);
        location.setText("99999");
        save(activity);
        // The zip 99999 is expected to be refused; the error lands on the location field, with a
        // leading space, and the edit bar stays up so the guest can correct it.
        waitUntil(() -> location.getError() != null);
        assertEquals(" Please enter a valid zip code.", location.getError().toString());
        assertTrue(isEditBarShown(activity));

        // A valid zip and a new title are saved next, and the save counts as done only once the
        // bar hides.
        location.setText("60601");
        ((EditText) activity.findViewById(R.id.edit_matching_preferences_current_job_title)).setText("Data Scientist");
        save(activity);
        waitUntil(() -> !isEditBarShown(activity));

        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(app);
        assertEquals("Data Scientist", profile.getTargetJobTitle());
        assertEquals("60601", profile.getTargetLocation());
        List<String> requests = server.getRequests();
        // For a guest the location is checked through the public locations query and new matches
        // are requested, but no request may use the member paths under api/me/.
        assertTrue(requests.toString(), requests.contains("GET api/careertarget/locations?q=60601"));
        assertTrue(requests.toString(), requests.contains("POST api/jobmatches"));
        for (String request : requests) {
            assertFalse(request, request.contains("api/me/"));
        }
    }

    @Test
    public void memberSavesFailingOnTheServerOtherwiseReportAnError() throws Exception {
        JobseekerProfile member = signUpMember("ann@example.com");
        MatchingProfile current = MatchingProfile.createMatchingProfileFrom(member);
        // Both start as copies of the same member; edited differs in every field whose save is
        // called below, so each save has a change to send.
        MatchingProfile edited = MatchingProfile.createMatchingProfileFrom(member);
        edited.setTargetJobTitle("Sales");
        edited.setTargetLocation("07302");
        edited.setTargetCompensation(StaticDataMemoryCache.getCompensation(2));
        edited.setTargetDisciplineIds(new HashSet<>(Arrays.asList(1)));
        edited.setTargetIndustryIds(new HashSet<>(Arrays.asList(1)));
        // Nothing is found at this path: each save is answered 404.
        System.setProperty(EnvironmentConfig.API_PATH_PROPERTY, server.getBaseUrl() + "moved/");
        // Each save method makes its own request and, on failure, returns a one-entry map keyed by
        // its own category, so the five categories are checked one per call.
        MatchingProfileUpdater updater = new MemberMatchingProfileUpdater(RuntimeEnvironment.getApplication());
        assertEquals(error(MatchingPreferencesErrorCategory.JOB_TITLE), updater.saveTargetJobTitle(current, edited));
        assertEquals(error(MatchingPreferencesErrorCategory.LOCATION), updater.saveTargetLocation(current, edited));
        assertEquals(error(MatchingPreferencesErrorCategory.COMPENSATION), updater.saveTargetCompensation(current, edited));
        assertEquals(error(MatchingPreferencesErrorCategory.DISCIPLINES), updater.saveTargetDisciplines(current, edited));
        assertEquals(error(MatchingPreferencesErrorCategory.INDUSTRIES), updater.saveTargetIndustries(current, edited));
    }

    private static Map<MatchingPreferencesErrorCategory, String> error(MatchingPreferencesErrorCategory category) {
        // Every failed save is expected to carry this same generic message.
        return Collections.singletonMap(category, "An error occurred.");
    }

    @Test
    public void closedPreferencesNoLongerHearLocations() throws Exception {
        signUpMember("ann@example.com");
        // Kept as a controller so the activity can be taken through pause, stop and destroy.
        ActivityController<EditMatchingPreferencesActivity> controller = Robolectric.buildActivity(EditMatchingPreferencesActivity.class).setup();
        drainWorker();
        controller.pause().stop().destroy();
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
        // shows the destroyed screen no longer listens for NEWLOCATION.
        assertFalse(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("NEWLOCATION")));
    }

    @Test
    public void memberPicksDisciplines() throws Exception {
        signUpMember("ann@example.com");
        EditMatchingPreferencesActivity preferences = startPreferences();
        LinearLayout expertise = (LinearLayout) preferences.findViewById(R.id.edit_matching_preferences_target_expertise_list);
        // The last child of the expertise list is the add row; clicking it must start the
        // multi-select picker.
        TextView add = (TextView) expertise.getChildAt(expertise.getChildCount() - 1);
        assertEquals(preferences.getString(R.string.target_expertise_add), add.getText().toString());
        add.performClick();
        Intent request = shadowOf(preferences).getNextStartedActivity();
        assertEquals(MultiSelectListActivity.class.getName(), request.getComponent().getClassName());

        // The picker is built from the very intent the preferences screen started, so it gets the
        // extras that screen put in.
        ActivityController<MultiSelectListActivity> controller = Robolectric.buildActivity(MultiSelectListActivity.class, request).setup();
        assertEquals(preferences.getString(R.string.select_disciplines), controller.get().getActionBar().getTitle().toString());
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // Clicking the same discipline twice must end in the one-minimum toast: the picker does
        // not let the selection become empty.
        clickItemNamed(list, "Software Engineering");
        clickItemNamed(list, "Software Engineering");
        assertEquals(preferences.getString(R.string.search_option_one_min_discipline), ShadowToast.getTextOfLatestToast());
        // Five more names are clicked, six distinct names in all, yet the result below holds five
        // ids and the max-selections toast shows, so one click was refused at the limit.
        for (String name : new String[] {"Data Science", "Accounting", "Sales", "Marketing", "IT Infrastructure"}) {
            clickItemNamed(list, name);
        }
        assertEquals(preferences.getString(R.string.search_option_max_selections), ShadowToast.getTextOfLatestToast());

        // recreate rebuilds the picker as on a configuration change; the title must survive, and
        // the rest of the test uses the new instance.
        controller.recreate();
        MultiSelectListActivity picker = controller.get();
        assertEquals(preferences.getString(R.string.select_disciplines), picker.getActionBar().getTitle().toString());
        picker.onBackPressed();
        // Back ends the picker with RESULT_OK and the chosen ids as an integer list under
        // SELECTED_DATA; comparing sets ignores their order.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4, 6, 7)),
                new HashSet<>(result.getIntegerArrayListExtra("SELECTED_DATA")));

        // Handing the result back to the preferences screen starts a save behind a dialog. Once
        // the dialog closes, the disciplines PUT has gone out and the stored profile holds all
        // five.
        shadowOf(preferences).receiveResult(request, Activity.RESULT_OK, result);
        final Dialog saving = ShadowDialog.getLatestDialog();
        waitUntil(() -> !saving.isShowing());
        assertTrue(server.getRequests().contains("PUT api/me/careertarget/disciplines"));
        assertEquals(5, ZalnoRexApplication.getJobseekerProfile(preferences).packageTargetDisciplines().size());
        String screen = screenText(preferences);
        assertTrue(screen, screen.contains("Accounting") && screen.contains("Marketing"));
    }

    private static void clickItemNamed(ListView list, String name) {
        // Idling first lets the adapter fill before its items are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((StaticData) list.getAdapter().getItem(i)).getName())) {
                // performItemClick needs a row view, so one is made from the adapter without a
                // recycled view.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }
}
