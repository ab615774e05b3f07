/*
 * Robolectric tests that drive JobMatchActivity against the test server held in `server` and check
 * the shown matches, the error state after a failed fetch, the refine button, and saving or
 * removing a job from a row's overflow menu. Each test first sets up a guest search with
 * makeGuest. It then builds the activity through setup(), which runs it up to resumed. Matches
 * arrive off the test thread, so the tests poll with waitUntil rather than asserting at once.
 * Guest actions are checked in the local database, and member actions in the server's request log.
 */
package com.zalnorex.android;

import static com.zalnorex.android.GettingStartedAndSignupTest.assertStarted;
import static com.zalnorex.android.GettingStartedAndSignupTest.makeGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.http.PostAccountRequest;
import com.zalnorex.android.http.PostAccountRequestBody;
import com.zalnorex.android.superbus.PostJobMatchesCommand;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9 to 11: browsing the job matches, refining them, and saving or removing a job from the
 * list. The guest looks for "Java" anywhere, which the stand-in answers with jobs 1001 and 1004;
 * the member looks for any job within its default 50 miles of 10001.
 */
public class JobMatchesTest extends AppTestCase {

    @Test
    public void browseMatches() throws Exception {
        makeGuest("Java", 0);
        Activity activity = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.job_list_output);
        // Waits for the two matches of the guest search and for the list to be shown, since the
        // adapter and the visibility are updated by the asynchronous fetch.
        waitUntil(() -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        // A ListView creates no row views until layout, so the shadow populates them here for
        // screenText to read.
        shadowOf(list).populateItems();
        String screen = screenText(activity);
        for (String text : new String[] {"Senior Java Developer", "Brightline Software", "$140,000",
                "New York, NY  |  Software", "Software Engineering", "Java Software Engineer"}) {
            // The appended newline makes a match end where a line of the screen text ends, so a
            // label that merely begins with the expected text does not pass.
            assertTrue(text, screen.contains(text + "\n"));
        }
        // Confirms the rows came from a real fetch to the server.
        assertTrue(server.getRequests().contains("POST api/jobmatches"));
    }

    @Test
    public void aFailedFetchClearsTheMatchesAndSaysSo() throws Exception {
        makeGuest("Java", 0);
        Activity first = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        waitUntil(() -> ((ListView) first.findViewById(R.id.job_list_output)).getAdapter().getCount() == 2);

        // With the server stopped, the second activity's fetch fails.
        server.stop();
        Activity again = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        String error = "There was a problem fetching matches from the server, please try again.";
        // All three signs of the failure are awaited together, because the toast and the swap from
        // list to empty view happen asynchronously.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())
                && again.findViewById(R.id.job_list_output).getVisibility() == View.GONE
                && again.findViewById(R.id.empty_list_view).getVisibility() == View.VISIBLE);
        // No matches remain stored after the failure, not even the two that the first fetch
        // brought.
        assertEquals(0, DatabaseHelper.getInstance(again).getJobMatchDao().countOf());
        // The bus hears of the failure too, so it is not taken for a success.
        Command fetch = new PostJobMatchesCommand();
        try {
            // Run directly on the stopped server, the command must throw one of the two bus
            // exceptions; returning normally reaches fail().
            fetch.callCommand(again);
            fail("a failed fetch returned as a success");
        } catch (TransientException | PermanentException expected) {
        }
    }

    @Test
    public void refineOpensTheMatchingPreferences() throws Exception {
        makeGuest("Java", 0);
        Activity activity = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        // findText searches the whole window for the view showing the refine string, and clicking
        // it should start the preferences screen.
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.refine)).performClick();
        assertStarted(EditMatchingPreferencesActivity.class);
    }

    @Test
    public void guestSavesAndRemovesJobsLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        makeGuest("Java", 0);
        Activity activity = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.job_list_output);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Entry 0 saves and entry 1 removes, as the DAO checks below show: the saved job is 1001,
        // shown as "Senior Java Developer". Either action takes the row off the list, so the count
        // drops from 2 to 1.
        chooseFromOverflow(list, "Senior Java Developer", 0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        chooseFromOverflow(list, "Java Software Engineer", 1);
        // Removing the last row empties the list, so it is hidden.
        waitUntil(() -> list.getVisibility() == View.GONE);

        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals("1001", db.getSavedJobDao().queryForAll().get(0).getId());
        assertEquals("1004", db.getRemovedJobDao().queryForAll().get(0).getId());
        // A guest's save and remove stay local, so no request may go to the member endpoints under
        // api/me/.
        for (String request : server.getRequests()) {
            assertFalse(request, request.startsWith("POST api/me/"));
        }
        // The next fetch leaves both out.
        BusHelper.submitCommandSync(app, new PostJobMatchesCommand());
        // Both matches of the search were saved or removed, so the new fetch stores none.
        assertEquals(0, db.getJobMatchDao().countOf());
    }

    @Test
    public void memberSavesAndRemovesJobsOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        makeGuest("Java", 0);
        PostAccountRequestBody account = new PostAccountRequestBody();
        account.setFirstName("Ann");
        account.setLastName("Lee");
        account.setEmail("ann@example.com");
        account.setPassword("secret1");
        account.setCurrentCompensationId(1);
        account.setTargetCompensationId(3);
        account.setTargetJobTitle("");
        account.setCurrentZipCode("10001");
        account.setTargetZipCode("10001");
        // Executed synchronously, this turns the guest into a member searching near 10001 with an
        // empty job title. That search yields more matches than the guest's.
        new PostAccountRequest(app, account).execute();

        Activity activity = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.job_list_output);
        waitUntil(() -> list.getAdapter().getCount() > 2);
        chooseFromOverflow(list, "Senior Java Developer", 0);
        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/saved"));
        // Entry 1 removes the "Data Scientist" row.
        chooseFromOverflow(list, "Data Scientist", 1);
        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/removed"));
        // Only the saved job is listed on the server, so the removal did not count as a save.
        assertEquals(Arrays.asList("1001"), GettingStartedAndSignupTest.savedJobIdsOnServer());
    }

    /** Opens the overflow menu of the row showing the title and clicks its entry. */
    private static void chooseFromOverflow(ListView list, String jobTitle, int entry) {
        // Rows are populated again on each call, since the list shrinks after every action.
        shadowOf(list).populateItems();
        shadowOf(list).findItemContainingText(jobTitle).findViewById(R.id.btnOverflow).performClick();
        // The assertion fails if the popup could not perform a click at that position.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(entry));
    }
}
