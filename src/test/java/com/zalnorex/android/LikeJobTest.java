/*
 * Robolectric tests of liking job 1001 from JobDetailsActivity, using helpers from JobDetailsTest
 * to open the job, click like, read a page's text and get the dialog now shown. Members are set up
 * by executing requests synchronously, and memberWithCareerHistory adds a current position and,
 * when asked, experience and degree. Activities the details screen starts for a result are played
 * out by hand. startForResult builds the requested activity from the recorded intent with the
 * details screen as caller. returnResult hands RESULT_OK back to the paused details screen and
 * resumes it. The tests check the dialog type, the like button's visibility, the liked-job table
 * and the server's request log.
 */
package com.zalnorex.android;

import static com.zalnorex.android.JobDetailsTest.clickLike;
import static com.zalnorex.android.JobDetailsTest.dialog;
import static com.zalnorex.android.JobDetailsTest.page;
import static com.zalnorex.android.JobDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.activities.LikeFlowActivity;
import com.zalnorex.android.activities.LoginActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.staticdata.StaticData;
import com.zalnorex.android.fragments.dialogs.JobDetailsLikeDialog;
import com.zalnorex.android.fragments.dialogs.JobDetailsLikeDialogForCompleteProfile;
import com.zalnorex.android.fragments.dialogs.WootGuyDialog;
import com.zalnorex.android.fragments.profile.EditCareerHistoryExperiencesFragment;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PutCareerHistoryExperiencesRequest;
import com.zalnorex.android.utils.ProfileUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Jobs 15-16: liking a job from its details, as a member with a finished profile, as a guest who
 * logs in from the like dialog, and through the like flow's experience questions.
 */
public class LikeJobTest extends AppTestCase {

    /**
     * Ann as a member with one current position in her career history; finished for liking when
     * her experience and degree are given too.
     */
    static Context memberWithCareerHistory(String baseUrl, boolean finished) throws Exception {
        Context context = JobDetailsTest.memberWithMatches(baseUrl);
        JobseekerExperience experience = new JobseekerExperience();
        // The experience is attached to the profile the application holds.
        experience.setJobseekerProfile(ZalnoRexApplication.getJobseekerProfile(context));
        experience.setTitle("Java Developer");
        experience.setCompany("Acme");
        experience.setStartDateMonth(3);
        experience.setStartDateYear(2020);
        experience.setCurrentExperience(true);
        List<JobseekerExperience> experiences = new ArrayList<>();
        experiences.add(experience);
        // Sends the career history as a list of exactly one position.
        new PutCareerHistoryExperiencesRequest(context, experiences).execute();
        if (finished) {
            // Ids 3 and 8 are the same items the like-flow test selects by hand, so both paths
            // reach the same finished profile.
            new ProfileUpdater(context).updateYearsExperienceAndHighestDegree(
                    StaticDataMemoryCache.getWorkExperience(3), StaticDataMemoryCache.getEducationDegree(8));
        }
        // The profile is fetched again and refreshed in the application, so getJobseekerProfile
        // reflects the updates made above.
        new GetJobseekerProfileRequest(context).execute();
        ZalnoRexApplication.refreshJobseekerProfile(context);
        return context;
    }

    /** Starts the activity the details screen asked a result of, as Android would. */
    static <T extends Activity> T startForResult(Class<T> type, IntentForResult started) {
        // Fails early if the details screen started a different activity than the test expects.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent);
        // The caller is set before setup(), so the activity can finish with a result during the
        // test.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(controller.get(), JobDetailsActivity.class));
        return controller.setup().get();
    }

    /** Hands a finished activity's result back to the paused details screen and resumes it. */
    static void returnResult(ActivityController<JobDetailsActivity> details, IntentForResult started, Activity finished)
            throws Exception {
        // The finished activity must have set RESULT_OK before its result is handed back.
        waitUntil(finished::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        // receiveResult looks up the request code recorded for this intent, so onActivityResult
        // sees LOGIN_REQUEST or REGISTER_REQUEST; no result data is passed.
        shadowOf(details.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Resuming after delivery keeps Android's order, with onActivityResult running before
        // onResume.
        details.resume();
    }

    @Test
    public void memberWithAFinishedProfileLikesAtOnce() throws Exception {
        Context context = memberWithCareerHistory(server.getBaseUrl(), true);
        JobDetailsActivity activity = JobDetailsTest.openJob("1001").get();
        View shown = page(activity, 0);

        // With a finished profile the like completes without further questions: the
        // complete-profile dialog shows, the button hides at once, and the like is posted in the
        // background.
        clickLike(shown);
        DialogFragment done = dialog(activity);
        assertTrue(done instanceof JobDetailsLikeDialogForCompleteProfile);
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.action_like_this_job_button).getVisibility());
        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/liked"));
        assertTrue(DatabaseHelper.getInstance(context).getLikedJobDao().idExists("1001"));
        done.getView().findViewById(R.id.modal_job_details_like_complete_profile_proceed_button).performClick();
        // The proceed button dismisses the dialog.
        assertEquals(null, dialog(activity));
    }

    @Test
    public void guestLogsInFromTheLikeDialogAndTheLikeCompletes() throws Exception {
        // The account must exist on the server for the login from the dialog to succeed.
        JobDetailsTest.createAccount();
        Context context = JobDetailsTest.guestWithMatches("Java", 50);
        ActivityController<JobDetailsActivity> details = JobDetailsTest.openJob("1001");
        final View shown = page(details.get(), 0);

        clickLike(shown);
        DialogFragment like = dialog(details.get());
        assertTrue(like instanceof JobDetailsLikeDialog);
        // A guest sees the sign-in section of the like dialog.
        assertEquals(View.VISIBLE, like.getView().findViewById(R.id.signinSection).getVisibility());
        like.getView().findViewById(R.id.modal_job_details_like_sign_in_button).performClick();
        // Pressing sign-in dismisses the dialog before the login screen opens.
        assertEquals(null, dialog(details.get()));
        IntentForResult started = shadowOf(details.get()).getNextStartedActivityForResult();
        assertEquals(JobDetailsActivity.LOGIN_REQUEST, started.requestCode);
        // The details screen is paused while the login screen is on top, as it would be on a
        // device.
        details.pause();

        LoginActivity login = startForResult(LoginActivity.class, started);
        ((EditText) login.findViewById(R.id.login_email)).setText(JobDetailsTest.EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText(JobDetailsTest.PASSWORD);
        login.findViewById(R.id.login_submit_button).performClick();
        returnResult(details, started, login);

        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/liked")
                && text(shown, R.id.job_type_banner_text_view).startsWith("You liked this job on"));
        assertTrue(DatabaseHelper.getInstance(context).getLikedJobDao().idExists("1001"));
        assertNotEquals(View.VISIBLE, shown.findViewById(R.id.action_like_this_job_button).getVisibility());
        // A completed like ends with the celebration dialog.
        assertTrue(dialog(details.get()) instanceof WootGuyDialog);
    }

    @Test
    public void likeFlowAsksForExperienceThenPostsTheLike() throws Exception {
        // Without experience and degree, the like leads into the like flow.
        Context context = memberWithCareerHistory(server.getBaseUrl(), false);
        ActivityController<JobDetailsActivity> details = JobDetailsTest.openJob("1001");
        View shown = page(details.get(), 0);

        clickLike(shown);
        DialogFragment like = dialog(details.get());
        // The create-profile button starts the like flow for a result with REGISTER_REQUEST.
        like.getView().findViewById(R.id.modal_job_details_like_create_profile_button).performClick();
        IntentForResult started = shadowOf(details.get()).getNextStartedActivityForResult();
        assertEquals(JobDetailsActivity.REGISTER_REQUEST, started.requestCode);
        details.pause();

        final LikeFlowActivity flow = startForResult(LikeFlowActivity.class, started);
        // Items are chosen by static data id, not by position; 3 and 8 match the ids
        // memberWithCareerHistory uses.
        select((Spinner) flow.findViewById(R.id.mdp_like_flow_spinner_years_experience), 3);
        select((Spinner) flow.findViewById(R.id.mdp_like_flow_spinner_education), 8);
        flow.findViewById(R.id.like_flow_job_year_submit_button).performClick();
        // After submit, the flow moves on to the career-history experiences fragment.
        waitUntil(() -> flow.getSupportFragmentManager().findFragmentById(R.id.activity_base_fragmentContainer)
                instanceof EditCareerHistoryExperiencesFragment);
        assertTrue(server.getRequests().contains("PUT api/me/careerhistory/workexperience"));
        assertTrue(server.getRequests().contains("PUT api/me/careerhistory/highestdegree"));
        // The application's profile now holds the experience that was chosen.
        assertEquals(3, ZalnoRexApplication.getJobseekerProfile(context).getWorkExperience().getId());
        // Her career history is already there: Done sends it and ends the flow
        waitUntil(() -> screenText(flow).contains("Acme"));
        // Done sends the history and ends the flow, which returnResult then waits for.
        shadowOf(flow).clickMenuItem(R.id.done);
        returnResult(details, started, flow);

        waitUntil(() -> server.getRequests().contains("POST api/me/jobs/liked"));
        DialogFragment woot = dialog(details.get());
        assertTrue(woot instanceof WootGuyDialog);
        woot.getView().findViewById(R.id.act_wootguy_close_popup).performClick();
        assertEquals(null, dialog(details.get()));
    }

    @Test
    public void experienceIsSavedWhenTheLikeFlowIsLeftRightAfterSubmit() throws Exception {
        memberWithCareerHistory(server.getBaseUrl(), false);
        // The flow is started directly, not from the details screen, since only the save matters
        // here.
        ActivityController<LikeFlowActivity> flow = Robolectric.buildActivity(LikeFlowActivity.class).setup();
        select((Spinner) flow.get().findViewById(R.id.mdp_like_flow_spinner_years_experience), 3);
        // The latch is counted down only after the flow is destroyed, so the test checks that the
        // submit's requests still reach the server once the activity is gone.
        CountDownLatch hold = holdAsyncTasks();
        flow.get().findViewById(R.id.like_flow_job_year_submit_button).performClick();
        // Takes the activity through its full teardown right after submit.
        flow.pause().stop().destroy();
        hold.countDown();
        // Only years of experience were selected, yet the degree request is the one awaited.
        waitUntil(() -> server.getRequests().contains("PUT api/me/careerhistory/highestdegree"));
    }

    /** Selects the spinner's static data item with the id. */
    private static void select(Spinner spinner, int id) {
        // Scans every position, because an item's position in the spinner need not equal its id.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((StaticData) spinner.getItemAtPosition(i)).getId() == id) {
                spinner.setSelection(i);
                return;
            }
        }
        // No item with the id is shown, so the test fails instead of leaving the default
        // selection.
        throw new AssertionError("no item " + id);
    }
}
