/*
 * Robolectric tests for logging in from LaunchActivity and LoginActivity, for the
 * forgotten-password and forgotten-email links, and for the return to the launch screen after the
 * server rejects the session. The account is created beforehand by posting to the server's API
 * through callServer, so the app only logs in. Results are read from shadows: the next started
 * intent, toasts, field errors and result codes. The tests also read the logged-in flag in
 * SharedPreferencesUtils and the server's request log. launchScreen and waitForStartedActivity
 * poll, because login and the static data download finish off the test thread.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.activities.LoginActivity;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.http.GetCompensationsRequest;
import com.zalnorex.android.http.GetJobseekerProfileRequest;
import com.zalnorex.android.http.PostLoginRequest;
import com.zalnorex.android.model.AuthenticationCredentials;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the launch and login screens, the forgotten-credentials help, and the forced
 * re-login after an unauthorized answer.
 */
public class LaunchAndLoginTest extends AppTestCase {

    /**
     * These credentials must match those that createAccount registers, or the logins below fail.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    @Test
    public void loginOnLaunchScreenFlagsBlankFieldsAndWrongPasswordThenGoesToMatches() throws Exception {
        createAccount();
        final LaunchActivity activity = launchScreen();
        EditText email = (EditText) activity.findViewById(R.id.launch_email_entry);
        EditText password = (EditText) activity.findViewById(R.id.launch_password_entry);
        TextView login = (TextView) activity.findViewById(R.id.launch_login_button);

        // Blank fields are flagged at once without contacting the server, which is why the errors
        // are asserted without waiting.
        login.performClick();
        assertEquals("Please enter an email address", String.valueOf(email.getError()));
        assertEquals("Please enter a password", String.valueOf(password.getError()));

        email.setText(EMAIL);
        password.setText("wrong");
        login.performClick();
        // A wrong password only shows a toast and leaves the user logged out.
        waitUntil(() -> "Invalid email address or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(activity));

        password.setText(PASSWORD);
        login.performClick();
        // A correct login starts the matches screen and fetches the member's profile.
        Intent next = waitForStartedActivity(activity);
        assertEquals(JobMatchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferencesUtils.isUserLoggedIn(activity));
        assertTrue(server.getRequests().contains("GET api/me/profile"));
    }

    @Test
    public void loginScreenStartedForResultReturnsToItsCaller() throws Exception {
        createAccount();
        // Static data the app holds since its first start.
        new GetCompensationsRequest(RuntimeEnvironment.getApplication()).execute();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // The caller is set on the activity before setup(), so it is in place while the activity
        // is created and resumed.
        shadowOf(controller.get()).setCallingActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), JobDetailsActivity.class));
        final LoginActivity activity = controller.setup().get();
        TextView submit = (TextView) activity.findViewById(R.id.login_submit_button);

        submit.performClick();
        // This screen reports blank fields with a toast instead of field errors, and does so
        // synchronously.
        assertEquals(activity.getString(R.string.blank_credentials_error), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.login_password)).setText(PASSWORD);
        submit.performClick();
        // Because it has a caller, the screen finishes with RESULT_OK instead of starting the
        // matches screen.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SharedPreferencesUtils.isUserLoggedIn(activity));
    }

    @Test
    public void forgotPasswordOpensTheSiteAndForgotEmailWritesToSupport() throws Exception {
        LaunchActivity activity = launchScreen();

        activity.findViewById(R.id.launch_password_entry_forgot).performClick();
        // The forgot-password link opens the site's page in a browser through ACTION_VIEW.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.jobsite.example/member/mobileForgotPassword", browser.getDataString());

        activity.findViewById(R.id.launch_email_entry_forgot).performClick();
        // The forgot-email link wraps a mailto SENDTO intent in a chooser, so the mail intent is
        // read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.prompt_forgot_email_address), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.prompt_forgot_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The user's name follows the body, after its trailing space.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("My name is: "));
    }

    @Test
    public void unauthorizedSaveSendsTheUserBackToTheLaunchScreenWithItsMessage() throws Exception {
        createAccount();
        Context app = RuntimeEnvironment.getApplication();
        // Log in and fetch the profile synchronously, so the app holds a logged-in member without
        // going through any screen.
        new GetCompensationsRequest(app).execute();
        AuthenticationCredentials credentials = new AuthenticationCredentials();
        credentials.setEmail(EMAIL);
        credentials.setPassword(PASSWORD);
        new PostLoginRequest(app, credentials).execute();
        new GetJobseekerProfileRequest(app).execute();
        // The session has since ended on the server.
        SharedPreferencesUtils.setAuthorizationToken(app, "expired-token");

        // An exception left uncaught on any thread ends an Android app.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous handler is restored in the finally block, so later tests keep it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected here rather than lost, and are checked to be
        // empty afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Intent relaunch;
        try {
            EditMatchingPreferencesActivity preferences =
                    Robolectric.buildActivity(EditMatchingPreferencesActivity.class).setup().get();
            ((AutoCompleteTextView) preferences.findViewById(R.id.edit_matching_preferences_current_job_title))
                    .setText("Data Scientist", false);
            // Saving the new title is the request that the expired token makes the server reject.
            shadowOf(preferences).clickMenuItem(R.id.action_save);

            relaunch = waitForStartedActivity(preferences);
            // Waits until the latest dialog has closed.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            CountDownLatch drained = new CountDownLatch(1);
            // The latch is counted down by a task handed to DataProcessor; awaiting it for up to
            // 20 seconds gives the background work time to run before the crashes are checked.
            DataProcessor.runProcess(drained::countDown);
            drained.await(20, TimeUnit.SECONDS);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Comparing the list's string form puts any collected crash into the failure message.
        assertEquals("[]", crashes.toString());
        assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        // The extra tells the launch screen to show the logged-out message.
        assertTrue(relaunch.getBooleanExtra("SHOW_UNAUTHORIZED_MESSAGE", false));
        assertTrue(server.getRequests().contains("PUT api/me/careertarget/title"));
        // The rejected session also logs the user out.
        assertFalse(SharedPreferencesUtils.isUserLoggedIn(app));

        // The launch screen is built from the intent the app started, as Android would deliver it.
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, relaunch).setup().get();
        assertTrue(ShadowToast.showedToast("There was a problem. Please log in again."));
        // Waits for the static data download, as launchScreen does, so no work is left running
        // when the test ends.
        waitUntil(() -> launch.findViewById(R.id.launch_password_entry_forgot).hasOnClickListeners());
    }

    /** Opens the launch screen of a new user and waits until its static data download is done. */
    private static LaunchActivity launchScreen() throws Exception {
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The forgot-password link gets its listener only once the static data download is done,
        // so the test uses the listener as the sign.
        waitUntil(() -> activity.findViewById(R.id.launch_password_entry_forgot).hasOnClickListeners());
        return activity;
    }

    private static Intent waitForStartedActivity(Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is kept in a one-element array.
        // The loop stops at the first non-null intent the shadow hands out.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Signs up a member with a complete matching profile through the stand-in's own API. */
    private void createAccount() throws Exception {
        // Posts a complete profile, with compensation ids 2 and 3 and a target title, so the login
        // leads straight to matches.
        callServer("POST", "api/accounts", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                + "\",\"currentZipCode\":\"10001\",\"targetZipCode\":\"10001\",\"targetJobTitle\":\"Software Engineer\","
                + "\"currentCompensationId\":2,\"targetCompensationId\":3}", null);
    }
}
