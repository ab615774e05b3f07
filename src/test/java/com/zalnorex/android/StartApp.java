/*
 * Two Robolectric tests of the launch screen. With no stored authorization token, LaunchActivity
 * stays put: once the static data load has recorded a time and the login button has a click
 * listener, its text must include the app name and is printed. With a stored token, setup alone
 * starts JobMatchActivity.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the manifest declares it (ZalnoRexApplication, then
 * the launcher LaunchActivity) against the API stand-in, and prints the screen it shows. The
 * README's start command runs this class.
 */
public class StartApp extends AppTestCase {

    @Test
    public void newUserSeesTheLaunchScreen() throws Exception {
        // Confirms that the application Robolectric created is ZalnoRexApplication, the class the
        // rest of the test assumes.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZalnoRexApplication);
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Both parts are needed. A nonzero last-load time means the static data load finished, and
        // the listener means the login button is wired, so the printed text is the settled screen.
        waitUntil(() -> SharedPreferencesUtils.getLastStaticDataLoad(activity) != 0
                && activity.findViewById(R.id.launch_login_button).hasOnClickListeners());

        String screen = screenText(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + screen);
        assertTrue(screen.contains(activity.getString(R.string.app_name)));
        // A null next intent shows that, without a token, the screen did not hand off to another
        // activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGoesOnToJobMatches() {
        // The token is stored before setup and nothing is awaited afterwards, so the forward to
        // job matches must happen during setup itself.
        SharedPreferencesUtils.setAuthorizationToken(RuntimeEnvironment.getApplication(), "token");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(JobMatchActivity.class.getName(), next.getComponent().getClassName());
    }
}
