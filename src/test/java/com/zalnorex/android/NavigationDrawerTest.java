/*
 * Checks the navigation drawer on the sign-up screen: which rows it lists for a guest and for a
 * logged-in member, the counts beside them, the screen each row opens, and the feedback email.
 * Counts come from job rows written straight to the database before the screen is built. Rows are
 * then read back as one "title count|" string and clicked in order. The feedback test unwraps the
 * chooser intent to read the email inside it.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LoginActivity;
import com.zalnorex.android.activities.ProfileActivity;
import com.zalnorex.android.activities.SignupActivity;
import com.zalnorex.android.activities.TrackJobsActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 19-20: the navigation drawer's rows, counts and feedback entry.
 */
public class NavigationDrawerTest extends AppTestCase {

    @Test
    public void drawerRowsOpenTheirScreensAndShowCounts() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Two job matches give the count of 2 on Job Matches.
        for (String id : new String[] {"1001", "1002"}) {
            JobMatch match = new JobMatch();
            match.setId(id);
            db.getJobMatchDao().create(match);
        }
        SavedJob saved = new SavedJob();
        saved.setId("1003");
        db.getSavedJobDao().create(saved);
        LikedJob liked = new LikedJob();
        liked.setId("1004");
        db.getLikedJobDao().create(liked);
        // The saved, liked and applied rows give Track Jobs a count of 3 even though the liked and
        // applied rows share one id: three rows, two distinct ids.
        AppliedJob applied = new AppliedJob();
        applied.setId("1004");
        db.getAppliedJobDao().create(applied);

        ActivityController<SignupActivity> controller = Robolectric.buildActivity(SignupActivity.class).setup();
        final SignupActivity activity = controller.get();
        final ListView rows = (ListView) activity.findViewById(R.id.slideMenuOptions);
        // Without a token the drawer starts with Sign In and ends with Create Profile. The rows
        // and counts fill in after setup, so the test waits for the full string.
        waitUntil(() -> rowTexts(rows).equals("Sign In|Job Matches 2|Job Preferences|Track Jobs 3|Create Profile|"));
        assertOpens(activity, rows, LoginActivity.class, JobMatchActivity.class, EditMatchingPreferencesActivity.class,
                TrackJobsActivity.class, SignupActivity.class);

        // Storing a token and then pausing and resuming makes the drawer rebuild for a member.
        // Sign In goes, My Profile replaces Create Profile, and startsWith allows rows after it.
        SharedPreferencesUtils.setAuthorizationToken(activity, "token");
        controller.pause().resume();
        waitUntil(() -> rowTexts(rows).startsWith("Job Matches 2|Job Preferences|Track Jobs 3|My Profile|"));
        assertOpens(activity, rows, JobMatchActivity.class, EditMatchingPreferencesActivity.class,
                TrackJobsActivity.class, ProfileActivity.class);
    }

    @Test
    public void sendFeedbackWritesAnEmailWithTheVersionAndJobseekerId() throws Exception {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        Intent email = clickSendFeedback(activity);
        // The email is a SENDTO with a mailto address and a fixed subject.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("info@jobsite.example", email.getData().getSchemeSpecificPart());
        assertEquals("App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no stored profile the body ends at the version lines, without an id line.
        assertEquals("----------------\nVersionCode = 1\nVersionName = 1.0", email.getStringExtra(Intent.EXTRA_TEXT));

        JobseekerProfile profile = new JobseekerProfile();
        profile.setJobseekerId(42);
        // Once a profile with jobseeker id 42 is stored, the next click adds an Id line after the
        // version lines.
        DatabaseHelper.getInstance(activity).getJobseekerProfileDao().create(profile);
        assertTrue(clickSendFeedback(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nVersionName = 1.0\nId: 42"));
    }

    private static Intent clickSendFeedback(Activity activity) {
        activity.findViewById(R.id.sendfeedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The email intent travels inside the chooser under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Clicks each row in turn, checking the screen it starts once the drawer closes. */
    private static void assertOpens(Activity activity, ListView rows, Class<?>... screens) throws Exception {
        for (int i = 0; i < screens.length; i++) {
            // Rows are clicked by index, so the screens must be given in row order.
            rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // No screen may start beyond one per row.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Each row's title and visible count, as "title count|". */
    private static String rowTexts(ListView rows) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            builder.append(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText());
            TextView count = (TextView) rows.getChildAt(i).findViewById(R.id.list_item_payload);
            // Rows without a count keep the payload view hidden and add only their title, as Job
            // Preferences does.
            if (count.getVisibility() == View.VISIBLE) {
                builder.append(' ').append(count.getText());
            }
            builder.append('|');
        }
        return builder.toString();
    }
}
