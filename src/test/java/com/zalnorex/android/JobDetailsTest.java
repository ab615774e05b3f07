/*
 * Exercises the job details screen: the pager of matches, the applicant pager and its bar graphs,
 * and the save, unsave, like and remove actions. Setup goes through the app's own commands and
 * requests against the test server (guestWithMatches, memberWithMatches). openJob then waits until
 * the current page shows a title. Views are read through helpers: page finds a page fragment by
 * the tag FragmentPagerAdapter gives it, bars flattens a graph into a "label:value" string, and
 * count tallies recorded requests. Loads run off the main thread, so checks poll with waitUntil.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.adapters.GraphPagerAdapter;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.fragments.JobDetailsContainerFragment;
import com.zalnorex.android.fragments.dialogs.JobDetailsLikeDialog;
import com.zalnorex.android.fragments.dialogs.JobDetailsSavedDialog;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PostJobMatchesRequest;
import com.zalnorex.android.http.PostLoginRequest;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.superbus.CreateJobseekerProfileCommand;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.graphs.BarGraph;
import com.zalnorex.android.views.graphs.BarGraphArray;
import com.zalnorex.android.views.graphs.BarGraphItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 12-14: the job details pager, the applicants and their graphs, and saving, unsaving and
 * removing a job from the details screen.
 */
public class JobDetailsTest extends AppTestCase {

    /**
     * The same credentials create the account on the server and then log the app in.
     */
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    /** A guest as getting started leaves one (zip code 10001, lowest compensation), with its matches. */
    static Context guestWithMatches(String title, int radius) throws Exception {
        Context context = loadStaticData();
        JobseekerProfile profile = new JobseekerProfile();
        profile.setTargetJobTitle(title);
        // The first cached compensation serves as both the current and the target compensation.
        profile.setMostRecentCompensation(StaticDataMemoryCache.getAllCompensations().get(0));
        profile.setTargetCompensation(StaticDataMemoryCache.getAllCompensations().get(0));
        profile.setZipCode("10001");
        profile.setTargetLocation("10001");
        profile.setTargetRadius(radius);
        // The profile is stored locally first, then the matches request runs synchronously on the
        // test thread, so matches exist before any screen opens.
        new CreateJobseekerProfileCommand(profile).callCommand(context);
        new PostJobMatchesRequest(context).execute();
        return context;
    }

    /** Signs Ann up at the stand-in (target "Java" at 10001), without the app knowing. */
    static void createAccount() throws Exception {
        // The account carries a target title, zip codes and compensation ids, so the member has
        // matching criteria once logged in.
        callServer("POST", "api/accounts", ("{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"" + EMAIL + "\",\"password\":\""
                    + PASSWORD + "\",\"currentZipCode\":\"10001\",\"targetZipCode\":\"10001\","
                    + "\"targetJobTitle\":\"Java\",\"currentCompensationId\":1,\"targetCompensationId\":1}"), null);
    }

    /** Ann logged in through the app's requests, with her profile and matches (job 1001). */
    static Context memberWithMatches(String baseUrl) throws Exception {
        Context context = loadStaticData();
        createAccount();
        AuthenticationCredentials credentials = new AuthenticationCredentials();
        credentials.setEmail(EMAIL);
        credentials.setPassword(PASSWORD);
        // Each request runs synchronously: the login stores the token, and the next request
        // fetches the member's profile.
        new PostLoginRequest(context, credentials).execute();
        new GetJobseekerProfileRequest(context).execute();
        // The cached profile is refreshed after the fetch, so later code sees the fetched profile
        // rather than an older cached one.
        ZalnoRexApplication.refreshJobseekerProfile(context);
        new PostJobMatchesRequest(context).execute();
        return context;
    }

    /** Opens the details of a job as JobDetailsActivity.startMe does, once its page is shown. */
    static ActivityController<JobDetailsActivity> openJob(String jobId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class);
        // Only the job id is passed, under the extra name the details screen reads.
        intent.putExtra("JOB_LOCATION_ID", jobId);
        ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup();
        final JobDetailsActivity activity = controller.get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.job_details_pager);
        // The adapter, the fragment for the current position and its title text all fill
        // asynchronously, so all three are polled together.
        waitUntil(() -> pager.getAdapter() != null && page(activity, pager.getCurrentItem()) != null
                && text(page(activity, pager.getCurrentItem()), R.id.job_title_text_view).length() > 0);
        return controller;
    }

    /** The view of the details page at a position, once the pager has built it. */
    static View page(JobDetailsActivity activity, int position) {
        // Only the first JobDetailsContainerFragment is searched; its pages are child fragments
        // tagged "android:switcher:<pager id>:<position>", so a position not yet built gives null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JobDetailsContainerFragment) {
                Fragment page = fragment.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.job_details_pager + ":" + position);
                return page == null ? null : page.getView();
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        // Throws if the id is absent from the view or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the like button and lets its animation run to the like action. */
    static void clickLike(View page) {
        page.findViewById(R.id.action_like_this_job_button).performClick();
        // idleFor advances the main looper's clock by two seconds, running the delayed steps of
        // the like animation up to the like action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The dialog the activity shows now, or null. */
    static DialogFragment dialog(JobDetailsActivity activity) {
        // Idling first commits pending fragment transactions, so a just-shown dialog fragment can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // A fragment whose dialog is not created or no longer showing counts as no dialog.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    int count(String request) {
        // Counts exact repeats, so a second identical request (such as the second save) can be
        // told apart from the first.
        return Collections.frequency(server.getRequests(), request);
    }

    @Test
    public void detailsOfAMatchSwipeToTheOtherMatches() throws Exception {
        guestWithMatches("Java", 0);
        final JobDetailsActivity activity = openJob("1004").get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.job_details_pager);

        // Two matches for "Java" at radius 0; opening job 1004 must put the pager on its position,
        // 1, not on 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View shown = page(activity, 1);
        assertEquals("Java Software Engineer", text(shown, R.id.job_title_text_view));
        assertEquals("$120,000", text(shown, R.id.salary_text_view));

        pager.setCurrentItem(0);
        // Page 0 may not be built when the position changes, so its fragment is awaited.
        waitUntil(() -> page(activity, 0) != null);
        shown = page(activity, 0);
        assertEquals("Senior Java Developer", text(shown, R.id.job_title_text_view));
        assertEquals("Brightline Software - New York, NY", text(shown, R.id.company_name_and_location_text_view));
        assertEquals("Recruiter: Dana Reyes", text(shown, R.id.recruiter_name_textview));
        // The like button must be visible on a match's page.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.action_like_this_job_button).getVisibility());
    }

    @Test
    public void applicantsOfAJobAreShownWithTheirGraphs() throws Exception {
        guestWithMatches("Java", 50);
        JobDetailsActivity activity = openJob("1001").get();
        final View shown = page(activity, 0);
        final ViewGroup applicants = (ViewGroup) shown.findViewById(R.id.applicant_container);
        // Both the applicant count and the first applicant page arrive asynchronously, so they are
        // polled together.
        waitUntil(() -> text(shown, R.id.applicant_num_text_view).equals("3 applicants")
                && applicantPage(applicants, "1 of 3") != null);

        View first = applicantPage(applicants, "1 of 3");
        assertEquals("Java Developer", text(first, R.id.applicant_job_title));
        assertEquals("$100K - $125K", text(first, R.id.applicant_job_compensation));
        assertEquals("Bachelor's, Rutgers University", text(first, R.id.applicant_job_school));
        // p1's other jobs, fetched without this one
        assertTrue(server.getRequests().contains("GET api/applicant/jobs/p1?exclusion=1001"));
        assertEquals("Software Engineer", text(first, R.id.applicant_job_details_header));
        final View graphs = shown.findViewById(R.id.graph_pager);
        assertEquals(View.VISIBLE, graphs.getVisibility());
        // The graph data arrives after the applicant's jobs, so the test polls until a bar is
        // marked as selected.
        waitUntil(() -> bars(graphs, R.string.avg_compensation_uppercase).contains("*"));
        // Each bucket reads "label:count"; the first applicant's bucket, 100, carries the * mark.
        assertEquals("80:1 100:1* 120:1 140:0 160:0 180:0 200:0 220:0 240:0",
                bars(graphs, R.string.avg_compensation_uppercase));
        assertEquals("0-2 years:1 3-5 years:1* 6-10 years:1 10+ years:0",
                bars(graphs, R.string.years_of_experience_title));

        // The next applicant: its jobs are fetched and the graphs mark its buckets
        ((ViewPager) applicants.getChildAt(0)).setCurrentItem(1);
        // Moving to the second applicant must fetch its jobs, move the salary mark to the 120
        // bucket and show its first job's title.
        waitUntil(() -> server.getRequests().contains("GET api/applicant/jobs/p2?exclusion=1001")
                && bars(graphs, R.string.avg_compensation_uppercase).contains("120:1*")
                && applicantPage(applicants, "2 of 3") != null
                && text(applicantPage(applicants, "2 of 3"), R.id.applicant_job_details_header).equals("Senior Data Engineer"));
    }

    @Test
    public void graphPagesKeepTheirOwnDataAndLayout() throws Exception {
        Context context = loadStaticData();
        Applicant applicant = new Applicant();
        applicant.setDegree(StaticDataMemoryCache.getEducationDegree(5));
        // The adapter is driven directly; a plain FrameLayout attached to an activity serves as
        // the container for the pages.
        GraphPagerAdapter adapter = new GraphPagerAdapter(context);
        adapter.setApplicant(applicant);
        FrameLayout pager = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        // The user views the last graph, so the pager has destroyed the salary page.
        BarGraph degrees = (BarGraph) adapter.instantiateItem(pager, 1);
        adapter.instantiateItem(pager, 2);
        // setData must reach the pages that exist even though the salary page was never built.
        adapter.setData(Collections.singletonList(applicant));
        shadowOf(Looper.getMainLooper()).idle();
        // The degree graph shows one bar per degree, with the applicant's degree marked selected.
        assertEquals("H.S., NONE:0 ASSOCIATES:0 BACHELORS:1* MASTERS:0 DOCTORATE:0", bars(pager, R.string.highest_degree));

        // Data with more bars than before, and the subtitle shown again
        BarGraphArray more = new BarGraphArray(R.string.highest_degree);
        for (int i = 0; i < 6; i++) {
            // Six bars labelled 0 to 5, each with a value equal to its index, more than the degree
            // graph showed.
            more.put(i, new BarGraphItem(String.valueOf(i), i));
        }
        degrees.setData(more);
        shadowOf(Looper.getMainLooper()).idle();
        // No bar carries a mark after this setData call.
        assertEquals("0:0 1:1 2:2 3:3 4:4 5:5", bars(pager, R.string.highest_degree));
        degrees.setSubtitleVisible(true);
        // With the subtitle visible, the data container must be laid out below the subtitle.
        assertEquals(R.id.graph_subtitle, ((RelativeLayout.LayoutParams) degrees.findViewById(R.id.graph_data_container)
                .getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    /** The applicant page showing the given position text. */
    static View applicantPage(ViewGroup container, String position) {
        // An empty container means the applicant pager has not been added yet, so polling callers
        // get null.
        if (container.getChildCount() == 0) {
            return null;
        }
        // The first child is taken as the applicant pager, and its pages are matched by their
        // position text, such as "1 of 3".
        ViewGroup pager = (ViewGroup) container.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.applicant_current_position).equals(position)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A graph's bars as "label:value", the selected one marked with *. */
    static String bars(View graphPager, int graphId) {
        // A missing graph gives "", so callers can poll before the graph exists.
        View graph = graphPager.findViewById(graphId);
        if (graph == null) {
            return "";
        }
        ViewGroup barViews = (ViewGroup) graph.findViewById(R.id.graph_bar_container);
        ViewGroup labels = (ViewGroup) graph.findViewById(R.id.graph_label_container);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < barViews.getChildCount(); i++) {
            // Label i pairs with bar i; the bar's tag holds its value, so a selected bar with
            // value 1 and label 100 reads "100:1*".
            builder.append(i > 0 ? " " : "").append(((TextView) labels.getChildAt(i)).getText()).append(':')
                    .append(barViews.getChildAt(i).getTag()).append(barViews.getChildAt(i).isSelected() ? "*" : "");
        }
        return builder.toString();
    }

    @Test
    public void memberSavesUnsavesAndRemovesAJob() throws Exception {
        // The member is logged in with matches that include job 1001.
        final Context context = memberWithMatches(server.getBaseUrl());
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        JobDetailsActivity activity = openJob("1001").get();
        final View shown = page(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_save_job);
        // Saving must post once and change the page banner, both asynchronously.
        waitUntil(() -> count("POST api/me/jobs/saved") == 1
                && text(shown, R.id.job_type_banner_text_view).startsWith("You saved this job on"));
        assertTrue(db.getSavedJobDao().idExists("1001"));
        // A saved job leaves the matches table.
        assertFalse(db.getJobMatchDao().idExists("1001"));
        // After saving, the menu offers unsave instead of save.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_unsave_job).isVisible());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_job).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_unsave_job);
        // Unsaving must send the DELETE and drop the job from the saved table.
        waitUntil(() -> count("DELETE api/me/jobs/saved/1001") == 1 && !db.getSavedJobDao().idExists("1001"));

        // Not now in the like dialog saves the job too, then confirms it
        clickLike(shown);
        DialogFragment like = dialog(activity);
        assertTrue(like instanceof JobDetailsLikeDialog);
        // The sign-in section of the like dialog is hidden for a logged-in member.
        assertEquals(View.GONE, like.getView().findViewById(R.id.signinSection).getVisibility());
        // "Not now" closes the like dialog and must save the job, which opens the saved dialog.
        like.getView().findViewById(R.id.modal_job_details_like_not_now_button).performClick();
        DialogFragment saved = dialog(activity);
        assertTrue(saved instanceof JobDetailsSavedDialog);
        // This is the second save request for the job, after the first one above.
        waitUntil(() -> count("POST api/me/jobs/saved") == 2 && db.getSavedJobDao().idExists("1001"));
        saved.getView().findViewById(R.id.modal_job_details_saved_proceed_button).performClick();
        // Proceed dismisses the saved dialog, leaving no dialog showing.
        assertEquals(null, dialog(activity));

        shadowOf(activity).clickMenuItem(R.id.action_remove_job);
        // Removing the job finishes the details screen at once.
        assertTrue(activity.isFinishing());
        waitUntil(() -> count("POST api/me/jobs/removed") == 1);
        // The removed job is stored locally as removed and is no longer saved.
        assertTrue(db.getRemovedJobDao().idExists("1001"));
        assertFalse(db.getSavedJobDao().idExists("1001"));
    }
}
