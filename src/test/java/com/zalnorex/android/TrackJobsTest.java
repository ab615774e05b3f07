/*
 * Robolectric tests of a member's saved, liked and applied tabs and the overflow menus on their
 * rows. Each test first creates an account on the test server over HTTP and saves and likes jobs
 * there. It then stores the returned token, runs the compensation and jobseeker profile commands
 * synchronously, and builds TrackJobsActivity or JobMatchActivity and waits on its list views.
 * Helpers find a tab's list among the track fragment's child fragments, open a row's popup by its
 * job id tag and pick an entry by item id. Another helper flattens visible text into
 * newline-separated strings for comparison.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;

import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.TrackJobsActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.fragments.AppliedJobsFragment;
import com.zalnorex.android.fragments.JobListFragment;
import com.zalnorex.android.fragments.LikedJobsFragment;
import com.zalnorex.android.fragments.SavedJobsFragment;
import com.zalnorex.android.http.GetLikedJobsRequest;
import com.zalnorex.android.http.GetSavedJobsRequest;
import com.zalnorex.android.superbus.GetCompensationsCommand;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Jobs 17-18: the saved, liked and applied tabs of a member, and the rows' overflow menus.
 */
public class TrackJobsTest extends AppTestCase {

    @Test
    public void memberSeesSavedLikedAndAppliedTabs() throws Exception {
        // Jobs 1001 and 1012 are saved and 1003 is liked, so the saved tab must show two rows, one
        // of them marked Expired.
        logInMember(new String[] {"1001", "1012"}, "1003");
        final TrackJobsActivity activity = Robolectric.buildActivity(TrackJobsActivity.class).setup().get();

        final ListView saved = list(activity, SavedJobsFragment.class);
        waitUntil(() -> saved.getChildCount() == 2);
        // The rows show today's date because the jobs were saved just above; the format follows
        // the default locale.
        String today = new SimpleDateFormat("MMM d, yyyy").format(new Date());
        String rows = texts(saved);
        // texts joins every visible non-empty TextView in view order, so these strings pin both
        // the labels of a row and their order.
        assertTrue(rows, rows.contains("Saved\n on " + today + "\nSenior Java Developer\nBrightline Software\n"));
        assertTrue(rows, rows.contains("Expired\nSaved\n on " + today + "\nJava Developer\nNorthwind Insurance\n"));

        // list() is called only after the tab click, once that tab's page fragment exists.
        activity.findViewById(R.id.tab_liked_jobs).performClick();
        final ListView liked = list(activity, LikedJobsFragment.class);
        waitUntil(() -> liked.getChildCount() == 1);
        assertTrue(texts(liked).startsWith("Liked\n on " + today + "\nData Scientist\nNorthwind Insurance\n"));

        activity.findViewById(R.id.tab_applied_jobs).performClick();
        final ListView applied = list(activity, AppliedJobsFragment.class);
        waitUntil(() -> applied.getChildCount() == 1);
        assertTrue(texts(applied).contains("Data Scientist"));
        // The applied tab's row comes from its own GET api/me/jobs/applied, which the request log
        // must show.
        assertTrue(server.getRequests().contains("GET api/me/jobs/applied"));
    }

    @Test
    public void overflowUnsavesAndRemovesTrackedRows() throws Exception {
        // Two saved jobs let the unsave and remove entries each be tried on one row; 1003 and 1004
        // are liked.
        logInMember(new String[] {"1001", "1002"}, "1003", "1004");
        final TrackJobsActivity activity = Robolectric.buildActivity(TrackJobsActivity.class).setup().get();
        final ListView saved = list(activity, SavedJobsFragment.class);
        waitUntil(() -> saved.getChildCount() == 2);

        clickMenuEntry(saved, "1001", R.string.menu_unsave);
        // Unsave deletes the saved record on the server and drops the row. Both are awaited before
        // the next click on the remaining row.
        waitUntil(() -> saved.getChildCount() == 1 && server.getRequests().contains("DELETE api/me/jobs/saved/1001"));
        clickMenuEntry(saved, "1002", R.string.menu_remove);
        // Removing the last row hides the list itself, and the removal goes to the server as a
        // POST to api/me/jobs/removed.
        waitUntil(() -> saved.getVisibility() == View.GONE && server.getRequests().contains("POST api/me/jobs/removed"));
        assertEquals(0, DatabaseHelper.getInstance(activity).getSavedJobDao().countOf());
        // With the list hidden, only the empty-state texts remain visible in its parent.
        assertEquals("No jobs here yet\nJobs you save or like will show up here.\n", texts((View) saved.getParent()));

        activity.findViewById(R.id.tab_liked_jobs).performClick();
        final ListView liked = list(activity, LikedJobsFragment.class);
        waitUntil(() -> liked.getChildCount() == 2);
        // This removal is not awaited here; the wait after switching tabs also requires the liked
        // list to drop to one row.
        clickMenuEntry(liked, "1003", R.string.menu_remove);
        activity.findViewById(R.id.tab_applied_jobs).performClick();
        final ListView applied = list(activity, AppliedJobsFragment.class);
        waitUntil(() -> applied.getChildCount() == 1 && liked.getChildCount() == 1);
        clickMenuEntry(applied, "1004", R.string.menu_remove_applied);
        // Job 1004 is both liked and applied, so removing it from the applied tab empties the
        // liked tab as well.
        waitUntil(() -> applied.getVisibility() == View.GONE && liked.getVisibility() == View.GONE);
        // Three removals, each one POST: 1002 from saved, 1003 from liked and 1004 from applied.
        assertEquals(3, Collections.frequency(server.getRequests(), "POST api/me/jobs/removed"));
    }

    @Test
    public void menuKeyClosesTheRowPopupOnEachJobList() throws Exception {
        logInMember(new String[] {"1001"}, "1003");
        TrackJobsActivity activity = Robolectric.buildActivity(TrackJobsActivity.class).setup().get();
        int[] tabs = {R.id.tab_saved_jobs, R.id.tab_liked_jobs, R.id.tab_applied_jobs};
        // The tab ids and fragment classes are paired by index.
        Class<?>[] pages = {SavedJobsFragment.class, LikedJobsFragment.class, AppliedJobsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ListView list = list(activity, pages[i].asSubclass(JobListFragment.class));
            waitUntil(() -> list.getChildCount() == 1);
            // The saved tab holds only 1001 and the other two tabs only 1003, so the job id is
            // chosen by index.
            assertMenuKeyClosesPopup(list, i == 0 ? "1001" : "1003");
        }

        JobMatchActivity matches = Robolectric.buildActivity(JobMatchActivity.class).setup().get();
        ListView list = (ListView) matches.findViewById(R.id.job_list_output);
        waitUntil(() -> list.getChildCount() > 0);
        // The match list gets the same check, on the row tagged 1002, which the test expects among
        // the matches.
        assertMenuKeyClosesPopup(list, "1002");
    }

    @Test
    public void aJobAddedToAnotherListKeepsOneRowPerDiscipline() throws Exception {
        logInMember(new String[] {"1001"}, "1003");
        Context app = RuntimeEnvironment.getApplication();
        // Fetching both lists first puts 1001 as saved and 1003 as liked in the local database
        // before the cross-adds below.
        new GetSavedJobsRequest(app).execute();
        new GetLikedJobsRequest(app).execute();
        String token = SharedPreferencesUtils.getAuthorizationToken(app);
        // Each job is added to the other list on the server only. The next fetches must then leave
        // one JobDiscipline row per job, not a second copy for the second list.
        callServer("POST", "api/me/jobs/liked", "{\"id\":\"1001\"}", token);
        callServer("POST", "api/me/jobs/saved", "{\"id\":\"1003\"}", token);
        Dao<JobDiscipline, Integer> dao = DatabaseHelper.getInstance(app).getJobDisciplineDao();
        new GetLikedJobsRequest(app).execute();
        assertEquals(1, dao.queryForEq("job_id", "1001").size());
        new GetSavedJobsRequest(app).execute();
        assertEquals(1, dao.queryForEq("job_id", "1003").size());
    }

    /**
     * Opens the row's overflow and expects a shown popup and a selected overflow. The list must
     * then consume a menu key-up, after which both the popup and the selection must be cleared.
     */
    private static void assertMenuKeyClosesPopup(ListView list, String jobId) {
        View overflow = list.findViewWithTag(jobId);
        overflow.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing() && overflow.isSelected());
        list.requestFocus();
        assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(popup.isShowing() || overflow.isSelected());
    }

    /** Logs in a new member of the stand-in who saved and liked the given jobs. */
    private void logInMember(String[] savedIds, String... likedIds) throws Exception {
        // The account call carries no token (null), and the token field of its JSON reply
        // authorizes the save and like calls below.
        String token = JsonParser.parseString(callServer("POST", "api/accounts", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\","
                + "\"email\":\"ann@example.com\",\"password\":\"secret\",\"currentCompensationId\":1,"
                + "\"targetJobTitle\":\"Software Engineer\"}", null)).getAsJsonObject().get("token").getAsString();
        for (String id : savedIds) {
            callServer("POST", "api/me/jobs/saved", "{\"id\":\"" + id + "\"}", token);
        }
        for (String id : likedIds) {
            callServer("POST", "api/me/jobs/liked", "{\"id\":\"" + id + "\"}", token);
        }
        // The token is stored only after the server-side setup. The two commands run
        // synchronously, so compensations and the profile are local before any activity is built.
        SharedPreferencesUtils.setAuthorizationToken(RuntimeEnvironment.getApplication(), token);
        BusHelper.submitCommandSync(RuntimeEnvironment.getApplication(), new GetCompensationsCommand());
        BusHelper.submitCommandSync(RuntimeEnvironment.getApplication(), new GetJobseekerProfileCommand());
    }

    /** The list of the tab showing the given fragment. */
    private static ListView list(FragmentActivity activity, Class<? extends JobListFragment> type) {
        // The tab pages are child fragments of the fragment in the base container, so the lookup
        // goes through its child manager. If no page matches, the test fails with an
        // AssertionError naming the type.
        Fragment track = activity.getSupportFragmentManager().findFragmentById(R.id.activity_base_fragmentContainer);
        for (Fragment page : track.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (ListView) page.getView().findViewById(R.id.job_list_output);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Opens the overflow menu of the job's row and clicks an entry. */
    private static void clickMenuEntry(ListView list, String jobId, int entry) throws Exception {
        // Each row's overflow view is tagged with its job id, so the tag finds the button of that
        // row.
        View overflow = list.findViewWithTag(jobId);
        overflow.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing() && overflow.isSelected());
        int position = 0;
        // The entries' item ids are their string resource ids, and positions are walked until one
        // matches. For example, if unsave were first and remove second, R.string.menu_remove would
        // give position 1.
        while (popup.getListView().getAdapter().getItemId(position) != entry) {
            position++;
        }
        popup.performItemClick(position);
        // Picking an entry must both close the popup and clear the overflow's selected state.
        assertFalse(popup.isShowing() || overflow.isSelected());
    }

    private static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // Views that are INVISIBLE or GONE add nothing, and neither do their children, so a hidden
        // list contributes no text.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                builder.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    builder.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return builder.toString();
    }
}
