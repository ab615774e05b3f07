/*
 * Drives the getting-started screens, signup and an ended session through Robolectric against the
 * test API server that AppTestCase starts. Each test builds activities directly and clicks their
 * views. It then checks the next started intent (assertStarted), the stored profile and
 * preferences, and the "METHOD path" strings the server recorded. Helpers set up the starting
 * state: makeGuest stores a local guest profile after loading static data, createAccount registers
 * on the server without the app knowing, and tapAndLeave holds the AsyncTask queue so a screen can
 * be destroyed before the work its tap started runs.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.activities.SignupActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedCompensationActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedJobTitleActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedZipCodeActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.http.GetSavedJobsRequest;
import com.zalnorex.android.superbus.CreateJobseekerProfileCommand;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 7 and 8: getting started as a new user, then signing up.
 */
public class GettingStartedAndSignupTest extends AppTestCase {

    @Test
    public void newUserGetsStartedAndSeesMatchesAsGuest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fills the static caches before any screen is built, as the app's first start would.
        loadStaticData();

        Activity zipScreen = Robolectric.buildActivity(GettingStartedZipCodeActivity.class).setup().get();
        EditText zip = zipScreen.findViewById(R.id.locationZipCode);
        // The toast is read right after the click with no wait, so this four-digit code must be
        // refused synchronously, before any request.
        zip.setText("1000");
        zipScreen.findViewById(R.id.nextContinueLayout).performClick();
        assertEquals("Please enter a valid zipcode.", ShadowToast.getTextOfLatestToast());
        // A code of the right form that the server refuses: its message arrives only after a
        // request, so the test polls for the toast instead of reading it at once.
        zip.setText("99999");
        zipScreen.findViewById(R.id.nextContinueLayout).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Your zipcode is invalid"));
        zip.setText("10001");
        zipScreen.findViewById(R.id.nextContinueLayout).performClick();
        // Robolectric only records started intents, so assertStarted takes the intent off the
        // queue and the next screen is built by hand on the following line.
        assertStarted(GettingStartedJobTitleActivity.class);

        Activity titleScreen = Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup().get();
        // With the title empty, the click must show this toast at once and start nothing.
        titleScreen.findViewById(R.id.fragment_gettingstarted_jobtitle_nextbutton).performClick();
        assertEquals("Please enter a target job title to continue", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView title = titleScreen.findViewById(R.id.fragment_gettingstarted_jobtitle_edittext);
        title.requestFocus();
        title.setText("java");
        ListAdapter suggestions = title.getAdapter();
        // Suggestions arrive asynchronously, so the adapter's count is polled; the test expects
        // exactly three for "java".
        waitUntil(() -> suggestions.getCount() == 3);
        assertEquals("Java Developer", suggestions.getItem(0));
        // Picking the first suggestion sets the exact title that the guest profile must hold
        // below.
        title.setText((String) suggestions.getItem(0));
        titleScreen.findViewById(R.id.fragment_gettingstarted_jobtitle_nextbutton).performClick();
        assertStarted(GettingStartedCompensationActivity.class);

        Activity compensationScreen = Robolectric.buildActivity(GettingStartedCompensationActivity.class).setup().get();
        ((SeekBar) compensationScreen.findViewById(R.id.fragment_mostrecentcompensation_seekbar)).setProgress(2);
        // Progress 2, set just above, must show this range; the guest profile below then stores
        // compensation id 3 for it, plus a target of id 6 that the test never sets itself.
        assertEquals("$100K - $125K",
                ((TextView) compensationScreen.findViewById(R.id.fragment_mostrecentcompensation_display)).getText().toString());
        compensationScreen.findViewById(R.id.fragment_gettingstarted_compensation_gotojobmatches).performClick();
        assertStarted(JobMatchActivity.class);

        // All three answers must end up in the local guest profile while the user stays logged
        // out.
        JobseekerProfile guest = ZalnoRexApplication.getJobseekerProfile(app);
        assertEquals("Java Developer", guest.getTargetJobTitle());
        assertEquals("10001", guest.getTargetLocation());
        assertEquals(3, guest.getMostRecentCompensation().getId());
        assertEquals(6, guest.getTargetCompensation().getId());
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(app));

        // Building the matches screen sends POST api/jobmatches; one match is expected for this
        // title and zip code.
        Activity matches = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        ListView list = matches.findViewById(R.id.job_list_output);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Senior Java Developer", ((JobMatch) list.getAdapter().getItem(0)).getJob().getTitle());
        assertTrue(server.getRequests().contains("POST api/jobmatches"));
    }

    @Test
    public void memberWhoseSessionEndedIsSentToLogInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored token is one the server never issued, so the title save below is answered as
        // unauthorized.
        memberWithEndedSession();
        Activity titleScreen = Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup().get();
        ((TextView) titleScreen.findViewById(R.id.fragment_gettingstarted_jobtitle_edittext)).setText("Java Developer");
        titleScreen.findViewById(R.id.fragment_gettingstarted_jobtitle_nextbutton).performClick();
        // The unauthorized answer must start LaunchActivity with SHOW_UNAUTHORIZED_MESSAGE true,
        // and must also log the user out, which the next line checks.
        assertTrue(assertStarted(LaunchActivity.class).getBooleanExtra("SHOW_UNAUTHORIZED_MESSAGE", false));
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(app));
    }

    @Test
    public void memberSavesEndingAfterTheScreenHasGoneNeitherCrashNorGoOn() throws Exception {
        memberWithEndedSession();
        ActivityController<GettingStartedJobTitleActivity> titleScreen = Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup();
        ((TextView) titleScreen.get().findViewById(R.id.fragment_gettingstarted_jobtitle_edittext)).setText("Java Developer");
        // The save runs only after the screen is destroyed; the test passes if that neither throws
        // nor starts a screen, and the request still reaches the server.
        tapAndLeave(titleScreen, R.id.fragment_gettingstarted_jobtitle_nextbutton);
        assertTrue(server.getRequests().contains("PUT api/me/careertarget/title"));

        // A member with no target compensation yet: both compensations are still saved.
        JobseekerProfile member = MatchingPreferencesTest.signUpMember("ann@example.com");
        member.setTargetCompensation(null);
        // The cleared field is written straight to the database, so the compensation screen built
        // next reads the profile without a target compensation.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getJobseekerProfileDao().update(member);
        ActivityController<GettingStartedCompensationActivity> compensationScreen = Robolectric.buildActivity(GettingStartedCompensationActivity.class).setup();
        tapAndLeave(compensationScreen, R.id.fragment_gettingstarted_compensation_gotojobmatches);
        assertTrue(server.getRequests().containsAll(Arrays.asList("PUT api/me/careertarget/compensation", "PUT api/me/careerhistory/compensation")));
        // A null here means neither late save started any activity after the screen was gone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A member with an empty profile, whose token the stand-in doesn't know. */
    private static void memberWithEndedSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates an empty local profile through the app's own command, without any server call.
        new CreateJobseekerProfileCommand(new JobseekerProfile()).callCommand(app);
        // The token is stored without a login, so the app acts for a member while the server
        // rejects the token.
        SharedPreferencesUtils.setAuthorizationToken(app, "token");
    }

    /** Taps the button and closes the screen before the work the tap starts runs, then lets it end. */
    private static void tapAndLeave(ActivityController<?> screen, int button) throws Exception {
        // The held task blocks the serial AsyncTask executor, so anything the click queues waits
        // behind it.
        CountDownLatch closed = holdAsyncTasks();
        screen.get().findViewById(button).performClick();
        // The whole teardown runs while the click's work is still queued.
        screen.pause().stop().destroy();
        // Opening the latch lets the held task end, so the click's queued work then runs against
        // the destroyed screen.
        closed.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it; its count reaching zero means the click's work has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitUntil(() -> drained.getCount() == 0);
        // Idling the main looper delivers what the finished work posted back to the main thread,
        // such as AsyncTask's onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gettingStartedSkipsTheStepsAlreadyDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loadStaticData();
        // A guest with a zip code goes on to the job title, then always sees compensation.
        SharedPreferencesUtils.validateAndSetCurrentLocation(app, "10001");
        // With a location stored, setup alone must forward the zip screen to the title screen.
        Robolectric.buildActivity(GettingStartedZipCodeActivity.class).setup();
        assertStarted(GettingStartedJobTitleActivity.class);
        Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup();
        // Without a stored title the title screen stays; getNextStartedActivity returns null when
        // no intent is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
        SharedPreferencesUtils.validateAndSetTargetJobTitle(app, "Java");
        // Once a title is stored, the title screen forwards to compensation.
        Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup();
        assertStarted(GettingStartedCompensationActivity.class);
        Robolectric.buildActivity(GettingStartedCompensationActivity.class).setup();
        // Compensation must not forward for a guest, even with both earlier steps done.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A member is routed by its profile: no job title yet, but location and compensation.
        JobseekerProfile profile = new JobseekerProfile();
        profile.setTargetLocation("10001");
        profile.setTargetCompensation(StaticDataMemoryCache.getCompensation(3));
        new CreateJobseekerProfileCommand(profile).callCommand(app);
        SharedPreferencesUtils.setAuthorizationToken(app, "token");
        Robolectric.buildActivity(GettingStartedZipCodeActivity.class).setup();
        assertStarted(GettingStartedJobTitleActivity.class);
        // The preferences still hold the guest's title, yet the member's title screen stays, since
        // its profile has no title.
        Robolectric.buildActivity(GettingStartedJobTitleActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(GettingStartedCompensationActivity.class).setup();
        // The member's profile already holds a target compensation, so this screen skips straight
        // to the matches.
        assertStarted(JobMatchActivity.class);
    }

    @Test
    public void signupRefusesAnEmailInUseAndCarriesGuestJobsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Guest with title "Java", radius 0, zip code 10001, and a local profile.
        makeGuest("Java", 0);
        // As a guest, job 1001 is saved and job 1003 is removed locally; after signup they must
        // reach the server in bulk.
        JobActionUtils.makeSaveJobRunnable(app, "1001").run();
        JobActionUtils.makeRemoveJobRunnable(app, "1003").run();
        // The email is registered on the server beforehand, so the second attempt below collides
        // with it.
        createAccount("ann@example.com", "secret1");

        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText first = signup.findViewById(R.id.signup_firstname_field);
        EditText email = signup.findViewById(R.id.signup_email_field);
        // "Bob2" contains a digit, which the name rule refuses.
        first.setText("Bob2");
        ((EditText) signup.findViewById(R.id.signup_lastname_field)).setText("O'Neil");
        email.setText("ann@example.com");
        ((EditText) signup.findViewById(R.id.signup_password_field)).setText("secret2");
        // The request count is taken so the test can prove that the invalid name was refused
        // without contacting the server.
        int requests = server.getRequests().size();
        signup.findViewById(R.id.submit_button).performClick();
        assertEquals("Names can only contain letters, periods, apostrophes or dashes.", first.getError().toString());
        assertEquals(requests, server.getRequests().size());

        first.setText("Bob");
        signup.findViewById(R.id.submit_button).performClick();
        // The duplicate-email error only shows after the app's authenticate call, so both
        // conditions are polled together.
        waitUntil(() -> email.getError() != null && server.getRequests().contains("POST authenticate"));
        // The error text is compared after trimming surrounding whitespace.
        assertEquals("This email address is already in use.", email.getError().toString().trim());
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(app));

        email.setText("bob@example.com");
        signup.findViewById(R.id.submit_button).performClick();
        // A free email signs up, logs in and opens the matches.
        assertStarted(JobMatchActivity.class);
        assertTrue(SharedPreferencesUtils.isUserLoggedIn(app));
        // The guest's removed job is uploaded in bulk after the signup.
        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/removed/bulk"));
        // Only the job saved as a guest, 1001, is saved on the server; the removed 1003 is not
        // among them.
        assertEquals(Arrays.asList("1001"), savedJobIdsOnServer());
    }

    @Test
    public void signupWithAnExistingAccountsPasswordLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        makeGuest("Java", 0);
        JobActionUtils.makeSaveJobRunnable(app, "1004").run();
        // The same email and password are typed into the signup form below.
        createAccount("ann@example.com", "secret1");

        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.signup_firstname_field)).setText("Ann");
        ((EditText) signup.findViewById(R.id.signup_lastname_field)).setText("Lee");
        ((EditText) signup.findViewById(R.id.signup_email_field)).setText("ann@example.com");
        ((EditText) signup.findViewById(R.id.signup_password_field)).setText("secret1");
        signup.findViewById(R.id.submit_button).performClick();
        // With a known email and its correct password, the app shows a dialog instead of a field
        // error, so the test waits for a dialog to be shown.
        waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty());
        AlertDialog found = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Account Found", shadowOf(found).getTitle().toString());
        // The negative button of the "Account Found" dialog logs into the existing account, after
        // which matches must open and the user must be logged in.
        found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertStarted(JobMatchActivity.class);
        assertTrue(SharedPreferencesUtils.isUserLoggedIn(app));
        // The job saved as a guest, 1004, is uploaded in bulk and is then the only saved job.
        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/saved/bulk"));
        assertEquals(Arrays.asList("1004"), savedJobIdsOnServer());
    }

    /** The saved jobs the stand-in holds for the logged-in user, fetched with the app's request. */
    static List<String> savedJobIdsOnServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request runs synchronously; the ids are then read back from the saved-job table that
        // it fills.
        new GetSavedJobsRequest(app).execute();
        List<String> ids = new ArrayList<>();
        for (SavedJob saved : DatabaseHelper.getInstance(app).getSavedJobDao().queryForAll()) {
            ids.add(saved.getId());
        }
        return ids;
    }

    /** Waits for the app to start the given activity, and returns the intent. */
    static Intent assertStarted(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda hand out the intent, since a lambda can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // Each call takes one intent off the queue, so an earlier unrelated intent still waiting
        // there makes the class check below fail.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * A guest as the getting-started screens leave it: zip code 10001 and the title in the
     * preferences, and a local profile earning $50K+ and targeting $100K+ within the radius.
     */
    static void makeGuest(String title, int radius) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loadStaticData();
        // Preference values come from the getting-started screens; the profile below is stored
        // separately with the same title and zip code.
        SharedPreferencesUtils.validateAndSetCurrentLocation(app, "10001");
        SharedPreferencesUtils.validateAndSetTargetJobTitle(app, title);
        JobseekerProfile profile = new JobseekerProfile();
        profile.setTargetJobTitle(title);
        profile.setZipCode("10001");
        profile.setTargetLocation("10001");
        profile.setTargetRadius(radius);
        // Compensations are looked up in the cache by id (1 for most recent, 3 for target), so
        // loadStaticData must run first.
        profile.setMostRecentCompensation(StaticDataMemoryCache.getCompensation(1));
        profile.setTargetCompensation(StaticDataMemoryCache.getCompensation(3));
        // Stored only locally through the app's command; no token is set, so the user stays a
        // guest.
        new CreateJobseekerProfileCommand(profile).callCommand(app);
    }

    /** Creates an account on the stand-in directly, leaving the app logged out. */
    static void createAccount(String email, String password) throws Exception {
        // The JSON is built by concatenation, so the email and password must not contain quotes or
        // backslashes.
        callServer("POST", "api/accounts", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\"}", null);
    }

    @Test
    public void signupWithoutAStoredProfileIsRefused() throws Exception {
        // Static data is loaded, but no profile is stored.
        loadStaticData();
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.signup_firstname_field)).setText("Bob");
        ((EditText) signup.findViewById(R.id.signup_lastname_field)).setText("Lee");
        ((EditText) signup.findViewById(R.id.signup_email_field)).setText("bob@example.com");
        ((EditText) signup.findViewById(R.id.signup_password_field)).setText("secret2");
        signup.findViewById(R.id.submit_button).performClick();
        // The refusal is a toast shown synchronously on the click, with no wait.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your profile is incomplete"));
    }
}
