/*
 * Robolectric tests of how the app fetches its static lists. On a first start, LaunchActivity
 * downloads them behind a non-cancelable progress dialog, and a failed download is retried by the
 * login button. Leaving the screen mid-download must still let the load be recorded. A start two
 * days after the last load fills the memory caches from the database at once while a fresh
 * download waits on the app's worker. Each test counts downloads by their exact "GET
 * api/<resource>" entries in the server's request log and checks cache sizes against fixed counts.
 */
package com.zalnorex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The static data (compensations, disciplines, industries, degrees, work experiences) is
 * downloaded at the first start and again at a start a day later, and held in the memory caches.
 */
public class StaticDataTest extends AppTestCase {

    /**
     * The resource paths whose GET requests assertDownloads counts. Functions and sectors have no
     * entry here, although assertCachesFilled checks their caches.
     */
    private static final String[] RESOURCES = {"disciplines", "compensations", "industries", "educationdegrees",
            "workexperiences"};

    @Test
    public void firstStartDownloadsStaticDataBehindABlockingDialog() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Dialog blocker = ShadowDialog.getLatestDialog();
        assertTrue(blocker instanceof ProgressDialog);
        assertEquals(activity.getString(R.string.dialog_blocking_loading_title), shadowOf(blocker).getTitle());
        // The dialog must not be cancelable, so the user cannot dismiss it while the lists are
        // still loading.
        assertFalse(shadowOf(blocker).isCancelable());

        // The dismissal of this dialog marks the end of the download. The blocker is captured in a
        // local first because a later dialog would become the latest one.
        waitUntil(() -> shadowOf(blocker).hasBeenDismissed());
        assertDownloads(1);
        assertCachesFilled();
        assertTrue(SharedPreferencesUtils.getLastStaticDataLoad(activity) != 0);
        assertTrue(activity.findViewById(R.id.launch_password_entry_forgot).hasOnClickListeners());
    }

    @Test
    public void failedFirstDownloadIsRetriedByTheLoginButton() throws Exception {
        // With the API pointed at a closed port, the download fails, the app shows this toast and
        // the last-load time stays zero.
        pointApiAtClosedPort();
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil(() -> ("We had problems loading the application data. Please check your connection and try again")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, SharedPreferencesUtils.getLastStaticDataLoad(activity));

        // Restoring the API path to the server's base URL before the click lets the retry reach
        // the server.
        System.setProperty(EnvironmentConfig.API_PATH_PROPERTY, server.getBaseUrl());
        activity.findViewById(R.id.launch_login_button).performClick();
        // The latest dialog here is the retry's blocker. Waiting for it to close as well as for a
        // load time avoids asserting while it is still shown.
        waitUntil(() -> SharedPreferencesUtils.getLastStaticDataLoad(activity) != 0
                && !ShadowDialog.getLatestDialog().isShowing());
        // One download in total: the first attempt went to the closed port, so it left nothing in
        // the server's log.
        assertDownloads(1);
        assertCachesFilled();

        // The login button now logs in.
        activity.findViewById(R.id.launch_login_button).performClick();
        // An empty email field makes the login path set this error on the field, which proves the
        // click no longer starts a download.
        assertEquals("Please enter an email address",
                String.valueOf(((EditText) activity.findViewById(R.id.launch_email_entry)).getError()));
    }

    @Test
    public void downloadsEndWellWhenTheLaunchScreenIsLeftMeanwhile() throws Exception {
        // The first start's download, with the server out of reach, then a retry with it back.
        pointApiAtClosedPort();
        // The controller is only built here. leaveDuringDownload calls setup itself, so async
        // tasks are already held when the download starts.
        ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class);
        leaveDuringDownload(first, first::setup);
        // This second screen's setup starts another download against the closed port, and its
        // blocker must close before the path is restored.
        ActivityController<LaunchActivity> second = Robolectric.buildActivity(LaunchActivity.class).setup();
        final Dialog blocker = ShadowDialog.getLatestDialog();
        waitUntil(() -> shadowOf(blocker).hasBeenDismissed());
        System.setProperty(EnvironmentConfig.API_PATH_PROPERTY, server.getBaseUrl());
        leaveDuringDownload(second, second.get().findViewById(R.id.launch_login_button)::performClick);
        // The load time is recorded even though the screen was destroyed before the download ran.
        assertTrue(SharedPreferencesUtils.getLastStaticDataLoad(second.get()) != 0);
    }

    /** Starts a download of the screen and leaves the screen before it runs. */
    private static void leaveDuringDownload(ActivityController<LaunchActivity> controller, Runnable start) throws Exception {
        // Async tasks are held first, so the download is queued but not run while the activity is
        // paused, stopped and destroyed. Opening the latch then runs it after the screen is gone,
        // and the dialog's dismissal shows it still finished.
        CountDownLatch hold = holdAsyncTasks();
        start.run();
        // Read right after start, so this is the dialog the download just opened.
        final Dialog blocker = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        hold.countDown();
        waitUntil(() -> shadowOf(blocker).hasBeenDismissed());
    }

    @Test
    public void startADayLaterFillsTheCachesFromTheDatabaseAtOnceAndReloads() throws Exception {
        final ZalnoRexApplication app = (ZalnoRexApplication) RuntimeEnvironment.getApplication();
        // A first load through the application itself records a time and fetches each resource
        // once.
        app.refreshAppDataAsync();
        waitUntil(() -> SharedPreferencesUtils.getLastStaticDataLoad(app) != 0);
        assertDownloads(1);

        // A later start: the memory caches are empty and the last load was two days ago.
        clearCaches();
        // Two days is 2 * 86,400,000 = 172,800,000 ms before now. Written under
        // LAST_STATIC_DATA_LOAD, it makes the load count as stale.
        final long dayOld = System.currentTimeMillis() - 2 * 86400000L;
        app.getSharedPreferences("ZALNOREX_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putLong("LAST_STATIC_DATA_LOAD", dayOld).commit();
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the worker before onCreate keeps the reload queued. The caches checked next can
        // therefore only have been filled from the database, and the download count is still one.
        holdWorker(hold);
        app.onCreate();
        assertCachesFilled();
        assertDownloads(1);

        // Opening the latch lets the queued reload run; the load time then moves past dayOld and
        // every resource has been fetched twice.
        hold.countDown();
        waitUntil(() -> SharedPreferencesUtils.getLastStaticDataLoad(app) > dayOld);
        assertDownloads(2);

        // Loaded just now: a start does not download again.
        app.onCreate();
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown task is queued after whatever onCreate queued, so once it runs the test
        // can check that a start right after a load fetched nothing. The test relies on the worker
        // running tasks in order.
        DataProcessor.runProcess(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        assertDownloads(2);
    }

    /** Queues a task that blocks the app's worker thread until the latch opens. */
    private static void holdWorker(final CountDownLatch latch) {
        DataProcessor.runProcess(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // The interrupt status is restored so the worker thread can still see it.
                Thread.currentThread().interrupt();
            }
        });
    }

    private void assertDownloads(int times) {
        for (String resource : RESOURCES) {
            int count = 0;
            for (String request : server.getRequests()) {
                // Only exact "GET api/<resource>" entries count. For example, after a first load
                // and a stale restart, each of the five resources must show 2.
                count += request.equals("GET api/" + resource) ? 1 : 0;
            }
            assertEquals(resource, times, count);
        }
    }

    /** The counts of data.json's lists. */
    private static void assertCachesFilled() {
        assertEquals(6, StaticDataMemoryCache.getAllCompensations().size());
        assertEquals(7, StaticDataMemoryCache.getAllDisciplines().size());
        // Functions and sectors are not in RESOURCES, yet their caches must be filled by the same
        // load.
        assertEquals(3, StaticDataMemoryCache.getAllFunctions().size());
        assertEquals(6, StaticDataMemoryCache.getAllIndustries().size());
        assertEquals(3, StaticDataMemoryCache.getAllSectors().size());
        assertEquals(5, StaticDataMemoryCache.getAllEducationDegrees().size());
        assertEquals(4, StaticDataMemoryCache.getAllWorkExperiences().size());
    }

    private static void clearCaches() throws Exception {
        for (Field field : StaticDataMemoryCache.class.getDeclaredFields()) {
            // Every static HashMap field of the cache is nulled by reflection to mimic a fresh
            // process. The check below shows the getter then returns an empty collection.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == java.util.HashMap.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        assertEquals(0, StaticDataMemoryCache.getAllCompensations().size());
    }
}
