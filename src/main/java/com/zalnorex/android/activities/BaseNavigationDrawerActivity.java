/*
 * Base activity for screens with a side navigation drawer, a title bar toggle, a feedback link and
 * a list of destinations whose JOBS and TRACK rows show count badges. onCreate builds the drawer,
 * fills its list, then starts four loaders. Both the loaders and the per-row TotalItemsAsync tasks
 * write counts into the badge views, which getView records in shared fields. A row tap stores the
 * next activity launch in pendingLaunch, and closeDrawer posts it to the main-thread handler. The
 * list is rebuilt on every resume so it follows the current login state.
 */
package com.zalnorex.android.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.loaders.BaseAsyncLoader;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseNavigationDrawerActivity extends BaseActivity {

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private View navigationDrawer;
    private ListView mList;
    private DrawerAdapter drawerAdapter;
    private String mDrawerTitle;
    /**
     * Activity launch chosen by the last row tap; closeDrawer posts it and then clears it, so one
     * tap launches at most once.
     */
    private Runnable pendingLaunch = null;
    /**
     * Main-thread handler created in onCreate and used only to post pendingLaunch.
     */
    private Handler handler;

    /**
     * Subclasses return the string resource shown as the action bar title while the drawer is
     * closed.
     */
    protected abstract int getTitleResource();

    /**
     * When true the toggle uses the app icon and the home button opens the drawer; when false it
     * shows the back icon and the home button calls onBackPressed instead.
     */
    protected abstract boolean isHamburgerVisible();

    /**
     * Latest results of the four loaders; the save, like and apply counts are summed for the TRACK
     * badge.
     */
    private int matchCount = 0;
    private int saveCount = 0;
    private int likeCount = 0;
    private int applyCount = 0;
    /**
     * Badge views of the JOBS and TRACK rows, captured in DrawerAdapter.getView; they stay null
     * until those rows are first bound, so loader results that arrive earlier are only kept in the
     * count fields.
     */
    private TextView matchesTextView = null;
    private TextView trackTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the drawer is set up so closeDrawer always has a handler to post to.
        handler = new Handler();

        // Must run before populateNavigationDrawer, which uses the mList assigned here.
        setupNavigationDrawer();
        populateNavigationDrawer();
        setupLoaders();
    }

    @Override
    protected int getContentViewLayoutId() {
        // Layout expected to hold the navigationLayout, slideMenu, slideMenuOptions and
        // sendfeedback views that setupNavigationDrawer looks up by id.
        return R.layout.content_with_drawer_fragment;
    }

    /**
     * Swaps in a new adapter so the SIGN_IN row appears only when logged out and the PROFILE label
     * matches the login state.
     */
    public void reloadNavigationDrawer() {
        drawerAdapter = new DrawerAdapter(this, SharedPreferencesUtils.isUserLoggedIn(getApplicationContext()) ? NavigationItem.loggedInValues() : NavigationItem.values());
        mList.setAdapter(drawerAdapter);
    }

    private void setupNavigationDrawer() {
        // A first name that is missing or blank falls back to the generic drawer title.
        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(this);
        if (profile != null && StringUtils.isNotBlank(profile.getFirstName())) {
            mDrawerTitle = String.format(getString(R.string.user_drawer_title), profile.getFirstName());
        } else {
            mDrawerTitle = getString(R.string.non_user_drawer_title);
        }

        // Set the ScrimColor for covering the full screen when the drawer is opened
        drawerLayout = (DrawerLayout) findViewById(R.id.navigationLayout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.overlay));
        drawerLayout.setDrawerShadow(R.drawable.navigation_item_selected_background, Gravity.LEFT);

        navigationDrawer = findViewById(R.id.slideMenu);

        mList = (ListView) findViewById(R.id.slideMenuOptions);

        // Opens a chooser for a mailto intent addressed to the contact email string, carrying the
        // app version and jobseeker id in its body.
        View sendFeedback = findViewById(R.id.sendfeedback);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("Clicked Send Feedback");
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.info_contact_email), null));
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackEmailBody());
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                BaseNavigationDrawerActivity.this.startActivity(Intent.createChooser(feedbackIntent, getString(R.string.email_intent_chooser_title)));
            }
        });

        // The two zero arguments are the open and close content description string ids.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, isHamburgerVisible() ? R.drawable.ic_app : R.drawable.ic_back, 0, 0) {
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean result;
                // In back-arrow mode the home button leaves the screen rather than toggling the
                // drawer.
                if (item.getItemId() == android.R.id.home && !isHamburgerVisible()) {
                    result = true;
                    onBackPressed();
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                return result;
            }

            // Opening and closing both refresh the title and menu, since modifyActionBarForDrawer
            // picks the title from the drawer's current state.
            public void onDrawerOpened(View drawerView) {
                modifyActionBarForDrawer();
            }

            public void onDrawerClosed(View view) {
                modifyActionBarForDrawer();
            }
        };

        // Configures the action bar before modifyActionBarForDrawer sets its first title.
        initActionBar(getActionBar());
        modifyActionBarForDrawer();

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Home-as-up stays enabled so the toggle's indicator is shown; the icon is made transparent,
     * and the home icon is shown only in hamburger mode.
     */
    public void initActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(isHamburgerVisible());
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * With package info found and a positive id the body reads like "----------------\nVersionCode
     * = 12\nVersionName = 1.2\nId: 345"; if the package lookup fails only the separator line is
     * kept, and an id of zero or less is left out.
     */
    private String getFeedbackEmailBody() {
        String bodyText = "----------------";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            bodyText += "\nVersionCode = " + pInfo.versionCode + "\nVersionName = " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JobseekerProfile currentProfile = ZalnoRexApplication.getJobseekerProfile(this.getApplicationContext());
        if (currentProfile != null) {
            long jobseekerId = currentProfile.getJobseekerId();
            if (jobseekerId > 0) {
                bodyText += "\nId: " + jobseekerId;
            }
        }
        return bodyText;
    }

    /**
     * Invalidating the options menu makes it rebuild, so menus can change depending on whether the
     * drawer is open.
     */
    protected void modifyActionBarForDrawer() {
        // Recomputed on every call so a first name saved after onCreate shows up in the
        // open-drawer title.
        setDrawerTitle();
        if (isNavigationDrawerOpen()) {
            getActionBar().setTitle(mDrawerTitle);
        } else {
            getActionBar().setTitle(getTitleResource());
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's state is restored so the toggle's indicator matches whether
        // the drawer came back open or closed.
        actionBarDrawerToggle.syncState();
    }

    public boolean isNavigationDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationDrawer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home tap first, either opening or closing the drawer or going back;
        // any other item goes to the superclass.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts closing the drawer, then posts any pending launch so it runs on a later pass of the
     * main thread's queue rather than inside the current click callback.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationDrawer);

        if (pendingLaunch != null) {
            handler.post(pendingLaunch);
            pendingLaunch = null;
        }
    }

    private void setDrawerTitle() {
        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(this);
        if (profile != null && StringUtils.isNotBlank(profile.getFirstName())) {
            mDrawerTitle = String.format(getString(R.string.user_drawer_title), profile.getFirstName());
        } else {
            mDrawerTitle = getString(R.string.non_user_drawer_title);
        }
    }

    private void populateNavigationDrawer() {
        drawerAdapter = new DrawerAdapter(this, SharedPreferencesUtils.isUserLoggedIn(getApplicationContext()) ? NavigationItem.loggedInValues() : NavigationItem.values());
        mList.setAdapter(drawerAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Logged-in lists omit SIGN_IN, so positions are shifted by one: logged in,
                // position 2 gives fromIndex(3), TRACK; logged out, position 2 gives fromIndex(2),
                // JOB_PREFERENCES.
                switch (SharedPreferencesUtils.isUserLoggedIn(getApplicationContext()) ? NavigationItem.fromIndex(position + 1) : NavigationItem.fromIndex(position)) {
                    case SIGN_IN:
                        Crashlytics.log("Clicked Sign In from Drawer");
                        pendingLaunch = new Runnable() {

                            @Override
                            public void run() {
                                LoginActivity.startMe(BaseNavigationDrawerActivity.this);
                            }
                        };
                        break;
                    case PROFILE:
                        Crashlytics.log("Clicked Profile from Drawer");
                        pendingLaunch = new Runnable() {

                            @Override
                            public void run() {
                                // Login state is checked again when the launch runs, and
                                // logged-out users are sent to signup instead of the profile
                                // screen.
                                if (SharedPreferencesUtils.isUserLoggedIn(getApplicationContext())) {
                                    ProfileActivity.startMe(BaseNavigationDrawerActivity.this);
                                    // Zero animation ids turn off the transition for this launch.
                                    overridePendingTransition(0, 0);
                                } else {
                                    SignupActivity.startMe(BaseNavigationDrawerActivity.this);
                                }
                            }
                        };
                        break;
                    case JOBS:
                        Crashlytics.log("Clicked Jobs from Drawer");
                        pendingLaunch = new Runnable() {

                            @Override
                            public void run() {
                                JobMatchActivity.startMe(BaseNavigationDrawerActivity.this);
                                BaseNavigationDrawerActivity.this.overridePendingTransition(0, 0);
                            }
                        };
                        break;
                    case TRACK:
                        Crashlytics.log("Clicked Track from Drawer");
                        pendingLaunch = new Runnable() {

                            @Override
                            public void run() {
                                TrackJobsActivity.startMe(BaseNavigationDrawerActivity.this);
                                BaseNavigationDrawerActivity.this.overridePendingTransition(0, 0);
                            }
                        };
                        break;
                    case JOB_PREFERENCES:
                        Crashlytics.log("Clicked Job Preferences from Drawer");
                        pendingLaunch = new Runnable() {

                            @Override
                            public void run() {
                                EditMatchingPreferencesActivity.startMe(BaseNavigationDrawerActivity.this);
                                BaseNavigationDrawerActivity.this.overridePendingTransition(0, 0);
                            }
                        };
                        break;
                }
                // Reached for every tap, so the drawer closes and the chosen launch is posted.
                closeDrawer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("onResume for BaseNavigationDrawerActivity " + this.getClass().getName());
        // Rebuilding here picks up a login or logout done in another screen.
        reloadNavigationDrawer();
    }


    /**
     * Drawer destinations in list order; each index equals its declaration position, which
     * fromIndex and the position shift in onItemClick depend on.
     */
    private enum NavigationItem {
        /**
         * Drawable 0 means no icon, and getView never applies a drawable to this row.
         */
        SIGN_IN(0, 0, R.string.navigation_sign_in),
        JOBS(1, R.drawable.navigation_jobs_icon, R.string.navigation_jobs),
        JOB_PREFERENCES(2, R.drawable.navigation_preferences_icon, R.string.navigation_job_preferences),
        TRACK(3, R.drawable.navigation_track_icon, R.string.navigation_track),
        PROFILE(4, R.drawable.navigation_profile_icon, R.string.navigation_profile);

        private int index;
        private int drawable;
        private int titleResource;

        private NavigationItem(int i, int drawableResource, int title) {
            index = i;
            drawable = drawableResource;
            titleResource = title;
        } // end constructor

        private int getTitle() {
            return titleResource;
        }

        public int getIndex() {
            return index;
        }

        public int getDrawable() {
            return drawable;
        }

        /**
         * Linear search over all items; an index with no match, such as 5, throws instead of
         * returning null.
         */
        private static NavigationItem fromIndex(int index) {
            for (NavigationItem t : NavigationItem.values()) {
                if (t.getIndex() == index) {
                    return t;
                }
            }
            throw new RuntimeException("Attempted to get NavigationItem with an invalid index");
        }

        /**
         * Copies every item except SIGN_IN in declaration order, giving JOBS, JOB_PREFERENCES,
         * TRACK, PROFILE.
         */
        private static NavigationItem[] loggedInValues() {
            NavigationItem[] values = NavigationItem.values();
            NavigationItem[] loggedInValues = new NavigationItem[values.length - 1];
            int index = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(SIGN_IN)) {
                    continue;
                }

                loggedInValues[index] = values[i];
                index++;
            }
            return loggedInValues;
        }

    }


    public class DrawerAdapter extends ArrayAdapter<NavigationItem> {
        private LayoutInflater mInflater;

        public DrawerAdapter(Context context, NavigationItem[] values) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, values);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationItem item = getItem(position);

            // Recycled rows are reused, so every field below is set again for the current item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.navigation_list_item, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);

            // Logged-out users see the create-profile label on the PROFILE row.
            if (item.equals(NavigationItem.PROFILE) && !SharedPreferencesUtils.isUserLoggedIn(getApplicationContext())) {
                title.setText(getString(R.string.create_profile));
            } else {
                title.setText(item.getTitle());
            }


            // SIGN_IN gets no icon and a dark blue text color; every other row gets its icon and a
            // light text color.
            if (!item.equals(NavigationItem.SIGN_IN)) {
                title.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), 0, 0, 0);
                title.setTextColor(getResources().getColor(R.color.abs__background_holo_light));
            } else {
                title.setTextColor(getResources().getColor(R.color.dark_blue));
            }

            // Each bind of the JOBS or TRACK row stores its badge for the loader callbacks, tags
            // it with the item and starts a fresh count task.
            if (item == NavigationItem.JOBS) {

                matchesTextView = (TextView) convertView.findViewById(R.id.list_item_payload);
                matchesTextView.setTag(item);
                TotalItemsAsync task = new TotalItemsAsync(matchesTextView, item);
                task.execute();
            } else if (item == NavigationItem.TRACK) {

                trackTextView = (TextView) convertView.findViewById(R.id.list_item_payload);
                trackTextView.setTag(item);
                TotalItemsAsync task = new TotalItemsAsync(trackTextView, item);
                task.execute();
            }

            return convertView;
        }
    }

    /**
     * One-shot background count for a single badge; the item comes from the constructor, and the
     * execute arguments are not read.
     */
    public class TotalItemsAsync extends AsyncTask<NavigationItem, Void, Long> {
        private TextView mDisplayView;
        private NavigationItem mItem;

        public TotalItemsAsync(TextView displayView, NavigationItem item) {
            super();
            mDisplayView = displayView;
            mItem = item;
        }

        @Override
        protected Long doInBackground(NavigationItem... item) {
            DatabaseHelper helper = DatabaseHelper.getInstance(BaseNavigationDrawerActivity.this);
            try {
                Long total = null;
                switch (mItem) {
                    case JOBS:
                        total = helper.getJobMatchDao().countOf();
                        break;
                    case TRACK:
                        long saved = helper.getSavedJobDao().countOf();
                        long liked = helper.getLikedJobDao().countOf();
                        long applied = helper.getAppliedJobDao().countOf();
                        // For example 2 saved, 3 liked and 1 applied give a badge total of 6.
                        total = saved + liked + applied;
                        break;
                    // Other items return null, which onPostExecute skips.
                    default:
                        break;
                }
                return total;
            } catch (Exception e) {
                Crashlytics.logException(e);
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onPostExecute(Long value) {
            // Shows the badge only for a positive count and only if the view's tag still names
            // this item, skipping a view that was rebound to another row meanwhile.
            if (mDisplayView != null && value != null && value > 0 && mItem == mDisplayView.getTag()) {
                mDisplayView.setVisibility(View.VISIBLE);
                mDisplayView.setText(value.toString());
            }
        }

    }

    /**
     * Four loaders with ids 100 to 103, one per count; initLoader reuses a loader that already
     * exists with the same id, for example after a configuration change, instead of creating
     * another.
     */
    private void setupLoaders() {
        getSupportLoaderManager().initLoader(100, null, new LoaderManager.LoaderCallbacks<Integer>() {

            @Override
            public Loader<Integer> onCreateLoader(int id, Bundle args) {
                return new BaseAsyncLoader<Integer>(BaseNavigationDrawerActivity.this) {
                    @Override
                    protected String getBroadcastString() {
                        return "NEWJOBMATCHES";
                    }

                    @Override
                    public Integer loadInBackground() {
                        try {
                            // Narrows the long row count to int.
                            return new Integer((int) DatabaseHelper.getInstance(BaseNavigationDrawerActivity.this).getJobMatchDao().countOf());
                        } catch (SQLException sqlException) {
                            Crashlytics.logException(sqlException);
                            throw new RuntimeException("There was an SQLException while getting loader data *"
                                    + sqlException.getMessage() + "* Caused by: " + sqlException.getCause());
                        }
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<Integer> integerLoader, Integer numberOfMatches) {
                // Stored first so the value is kept even when the JOBS badge has not been bound
                // yet.
                matchCount = numberOfMatches;
                updateMatchesTextView();
            }

            @Override
            public void onLoaderReset(Loader<Integer> integerLoader) {
            }
        });

        getSupportLoaderManager().initLoader(101, null, new LoaderManager.LoaderCallbacks<Integer>() {

            @Override
            public Loader<Integer> onCreateLoader(int id, Bundle args) {
                return new BaseAsyncLoader<Integer>(BaseNavigationDrawerActivity.this) {
                    @Override
                    protected String getBroadcastString() {
                        return "NEWSAVEDJOBS";
                    }

                    @Override
                    public Integer loadInBackground() {
                        try {
                            return new Integer((int) DatabaseHelper.getInstance(BaseNavigationDrawerActivity.this).getSavedJobDao().countOf());
                        } catch (SQLException sqlException) {
                            Crashlytics.logException(sqlException);
                            throw new RuntimeException("There was an SQLException while getting loader data *"
                                    + sqlException.getMessage() + "* Caused by: " + sqlException.getCause());
                        }
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<Integer> integerLoader, Integer numberOfSavedJobs) {
                // Each tracked loader updates its own count and recomputes the sum, so the badge
                // shows partial totals until all three have reported.
                saveCount = numberOfSavedJobs;
                updateTrackedTextView();
            }

            @Override
            public void onLoaderReset(Loader<Integer> integerLoader) {
            }
        });

        getSupportLoaderManager().initLoader(102, null, new LoaderManager.LoaderCallbacks<Integer>() {

            @Override
            public Loader<Integer> onCreateLoader(int id, Bundle args) {
                return new BaseAsyncLoader<Integer>(BaseNavigationDrawerActivity.this) {
                    @Override
                    protected String getBroadcastString() {
                        return "NEWLIKEDJOBS";
                    }

                    @Override
                    public Integer loadInBackground() {
                        try {
                            return new Integer((int) DatabaseHelper.getInstance(BaseNavigationDrawerActivity.this).getLikedJobDao().countOf());
                        } catch (SQLException sqlException) {
                            Crashlytics.logException(sqlException);
                            throw new RuntimeException("There was an SQLException while getting loader data *"
                                    + sqlException.getMessage() + "* Caused by: " + sqlException.getCause());
                        }
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<Integer> integerLoader, Integer numberOfLikedJobs) {
                likeCount = numberOfLikedJobs;
                updateTrackedTextView();
            }

            @Override
            public void onLoaderReset(Loader<Integer> integerLoader) {
            }
        });

        getSupportLoaderManager().initLoader(103, null, new LoaderManager.LoaderCallbacks<Integer>() {

            @Override
            public Loader<Integer> onCreateLoader(int id, Bundle args) {
                return new BaseAsyncLoader<Integer>(BaseNavigationDrawerActivity.this) {
                    @Override
                    protected String getBroadcastString() {
                        return "NEWAPPLIEDJOBS";
                    }

                    @Override
                    public Integer loadInBackground() {
                        try {
                            return new Integer((int) DatabaseHelper.getInstance(BaseNavigationDrawerActivity.this).getAppliedJobDao().countOf());
                        } catch (SQLException sqlException) {
                            Crashlytics.logException(sqlException);
                            throw new RuntimeException("There was an SQLException while getting loader data *"
                                    + sqlException.getMessage() + "* Caused by: " + sqlException.getCause());
                        }
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<Integer> integerLoader, Integer numberOfAppliedJobs) {
                applyCount = numberOfAppliedJobs;
                updateTrackedTextView();
            }

            @Override
            public void onLoaderReset(Loader<Integer> integerLoader) {
            }
        });

    }

    /**
     * Unlike TotalItemsAsync, this makes the badge visible even when the count is zero.
     */
    private void updateMatchesTextView() {
        if (matchesTextView != null) {
            matchesTextView.setVisibility(View.VISIBLE);
            matchesTextView.setText(Integer.toString(matchCount));
        }
    }

    private void updateTrackedTextView() {
        if (trackTextView != null) {
            trackTextView.setVisibility(View.VISIBLE);
            // For example saveCount 4, likeCount 0 and applyCount 2 display "6".
            trackTextView.setText(Integer.toString(saveCount + likeCount + applyCount));
        }
    }

}
