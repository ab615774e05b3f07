package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.utils.JobMatchLoadingManager;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a test in Robolectric against the API stand-in on a free localhost port, and resets the
 * app's static caches afterwards, since Robolectric keeps loaded classes between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one.
        server = ApiServer.start(0);
        // Set for every test, since the port changes with each start.
        System.setProperty(EnvironmentConfig.API_PATH_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServerAndReset() throws Exception {
        // Each of the two queues, the app's DataProcessor and AsyncTask's serial executor, counts
        // the latch down once. The latch opens when both have reached the runnable, or after 20
        // seconds. The result of await is not checked, so a stuck queue does not fail the test
        // here.
        final CountDownLatch drained = new CountDownLatch(2);
        Runnable countDown = new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        };
        DataProcessor.runProcess(countDown);
        AsyncTask.SERIAL_EXECUTOR.execute(countDown);
        drained.await(20, TimeUnit.SECONDS);
        // The server stops only after the queues, so queued work still reaches it rather than a
        // closed port.
        server.stop();
        // The next test gets a new application: drop what the old one cached, its database helper
        // and local broadcast manager included, so that no old loader hears the next test.
        for (Class<?> type : new Class<?>[] {ZalnoRexApplication.class, StaticDataMemoryCache.class,
                SharedPreferencesUtils.class, DatabaseHelper.class, LocationService.class,
                LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Robolectric drops the final modifier of static fields, so the caches are named.
                if (Modifier.isStatic(field.getModifiers()) && field.getName().matches(
                        "cachedJobseekerProfile|[a-zA-Z]+Map|sharedPreferences|currentLocation|jobTitle|instance|mInstance")) {
                    field.setAccessible(true);
                    // The null receiver is allowed because the field is static.
                    field.set(null, null);
                }
            }
        }
        JobMatchLoadingManager.setFinishedLoading();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Same 20 second limit as the teardown. The deadline is checked only after a try, so the
        // condition always runs at least once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what worker threads posted to the main thread, such as UI callbacks. Without
            // it, conditions on views would never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Gives the app's background threads time between tries.
            Thread.sleep(10);
        }
    }

    /** Points the app's API setting at a closed localhost port, so every request fails. */
    protected static void pointApiAtClosedPort() throws Exception {
        // The port was free when bound and has no listener once the socket closes, which happens
        // before any request, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(EnvironmentConfig.API_PATH_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** Queues a task that holds back the app's AsyncTasks until the latch opens. */
    protected static CountDownLatch holdAsyncTasks() {
        final CountDownLatch latch = new CountDownLatch(1);
        // The serial executor runs one task at a time, so every AsyncTask queued after this waits
        // until the latch opens. Callers must count it down, or the teardown drain waits its full
        // 20 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the executor's thread.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** Downloads the static data as the app does at first start, and fills the caches. */
    protected static Context loadStaticData() throws Exception {
        final ZalnoRexApplication app = (ZalnoRexApplication) RuntimeEnvironment.getApplication();
        app.refreshAppDataAsync();
        // A non-zero time marks a finished static data load.
        waitUntil(() -> SharedPreferencesUtils.getLastStaticDataLoad(app) != 0);
        // Runs after the wait, so the caches are filled from stored data.
        StaticDataMemoryCache.initCaches(app);
        return app;
    }

    /** The first view under this one that shows exactly the text, or null. */
    protected static View findText(View view, String text) {
        // The text must match exactly, not just contain the words. The search is depth-first, in
        // child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends a request straight to the stand-in, as another client would (token may be null), and
     * returns the answer's body, which must come with status 200.
     */
    protected static String callServer(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                EnvironmentConfig.getEnvironmentConfig().getApiPath() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("X-Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The path is the failure message, so a failing call names its request. A status other
        // than 200 fails before the body is read.
        assertEquals(path, 200, connection.getResponseCode());
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With "\\A" as delimiter, next() returns the whole stream as one token. An empty body
            // makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The visible texts of a screen, one per line, in layout order. */
    protected static String screenText(Activity activity) {
        StringBuilder builder = new StringBuilder();
        appendTexts(activity.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void appendTexts(View view, StringBuilder builder) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty field shows its hint in brackets, such as "[Email]".
            if (text != null && text.length() > 0) {
                builder.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                builder.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), builder);
            }
        }
    }
}
