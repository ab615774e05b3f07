/*
 * Shows a swipeable pager of job details, one JobDetailsFragment per job id, opened at the job
 * named by the JOB_LOCATION_ID argument. The id list comes from saved state when both keys are
 * present. Otherwise it comes from the first table holding the starting job, checked in order:
 * matches, saved, liked, applied, applicant jobs, then the job table alone. The lookup runs in an
 * AsyncTask: the adapter is built on the worker and given to the pager only in onPostExecute.
 * onSaveInstanceState writes state only after both steps are done.
 */
package com.zalnorex.android.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalnorex.android.R;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.database.job.SavedJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JobDetailsContainerFragment extends BaseFragment {

  private JobDetailsPagerAdapter jobDetailsPagerAdapter;
  private ViewPager jobDetailsPager;

  /**
   * Maps each raw row to its first column; the queries below select only id, so this is the job
   * id.
   */
  private RawRowMapper<String> jobIdMapper;

  /**
   * Bundle keys for the visible job id and the full id list, kept across recreation.
   */
  private final String CURRENT_PAGE = "CURRENT_PAGE";
  private final String DISPLAYED_LIST = "DISPLAYED_LIST";

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    jobIdMapper = new RawRowMapper<String>() {

      @Override
      public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        return resultColumns[0];
      }
    };
    jobDetailsPager = (ViewPager) getView().findViewById(R.id.job_details_pager);
    // Taken here on the main thread, so the worker below never asks the fragment for its manager or
    // activity, which are gone once the fragment is detached.
    final FragmentManager childFragmentManager = getChildFragmentManager();
    final Context applicationContext = getActivity().getApplicationContext();
    new AsyncTask<Void, Void, Void>() {
      // Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes
      // visible to the main thread.
      String startJobId;

      @Override
      protected Void doInBackground(Void... params) {
        // Both keys are needed. A fragment saved before loading finished has neither, so it falls
        // back to the database path.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PAGE) && savedInstanceState.containsKey(DISPLAYED_LIST)) {
          startJobId = savedInstanceState.getString(CURRENT_PAGE);
          jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, savedInstanceState.getStringArrayList(DISPLAYED_LIST));
        } else {
          // The first table that contains the id decides the list. A job in both matches and saved
          // therefore pages through matches.
          startJobId = getArguments().getString("JOB_LOCATION_ID");
          try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(applicationContext);
            if (databaseHelper.getJobMatchDao().idExists(startJobId)) {
              Dao<JobMatch, String> dao = databaseHelper.getJobMatchDao();
              // Selects the id column from the whole table, so the pager covers every job in that
              // list, in the order the query returns rows.
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, dao.queryRaw(dao.queryBuilder().selectColumns("id").prepareStatementString(), jobIdMapper)
                  .getResults());
            } else if (databaseHelper.getSavedJobDao().idExists(startJobId)) {
              Dao<SavedJob, String> dao = databaseHelper.getSavedJobDao();
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, dao.queryRaw(dao.queryBuilder().selectColumns("id").prepareStatementString(), jobIdMapper)
                  .getResults());
            } else if (databaseHelper.getLikedJobDao().idExists(startJobId)) {
              Dao<LikedJob, String> dao = databaseHelper.getLikedJobDao();
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, dao.queryRaw(dao.queryBuilder().selectColumns("id").prepareStatementString(), jobIdMapper)
                  .getResults());
            } else if (databaseHelper.getAppliedJobDao().idExists(startJobId)) {
              Dao<AppliedJob, String> dao = databaseHelper.getAppliedJobDao();
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, dao.queryRaw(dao.queryBuilder().selectColumns("id").prepareStatementString(), jobIdMapper)
                  .getResults());
            } else if (databaseHelper.getApplicantJobDao().idExists(startJobId)) {
              Dao<ApplicantJob, String> applicantJobDao = databaseHelper.getApplicantJobDao();
              // Applicant jobs are paged through the job table: a subquery keeps the job rows
              // whose id appears in the applicant-job table.
              QueryBuilder<ApplicantJob, String> applicantJobIdQueryBuilder = applicantJobDao.queryBuilder().selectColumns("id");
              Dao<Job, String> jobDao = databaseHelper.getJobDao();
              // Only the id column is selected, so these Job objects carry just their ids.
              List<Job> applicantJobs = jobDao.queryBuilder().selectColumns("id").where().in("id", applicantJobIdQueryBuilder).query();
              List<String> jobIds = new ArrayList<String>();
              for (Job curJob : applicantJobs) {
                jobIds.add(curJob.getId());
              }
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, jobIds);
            } else if (databaseHelper.getJobDao().idExists(startJobId)) {
              // The job is not in any list, so show it alone
              List<String> jobIds = new ArrayList<String>();
              jobIds.add(startJobId);
              jobDetailsPagerAdapter = new JobDetailsPagerAdapter(childFragmentManager, jobIds);
            } else {
              // A missing job or a database error ends the load with an unchecked exception, so
              // onPostExecute never sets an adapter.
              throw new RuntimeException("Selected job doesn't exist");
            }
          } catch (SQLException e) {
            throw new RuntimeException("Problem loading jobs");
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        jobDetailsPager.setAdapter(jobDetailsPagerAdapter);
        // getIndexForId gives the starting job's position, or -1 if the id is not in the list.
        jobDetailsPager.setCurrentItem(jobDetailsPagerAdapter.getIndexForId(startJobId));
      }
    }.execute();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_details_container;
  }

  private class JobDetailsPagerAdapter extends FragmentPagerAdapter {
    List<String> jobIdList;

    /**
     * Keeps the given list itself rather than a copy.
     */
    public JobDetailsPagerAdapter(FragmentManager fm, List<String> jobTypeIdList) {
      super(fm);
      jobIdList = jobTypeIdList;
    }

    @Override
    public Fragment getItem(int i) {
      // FragmentPagerAdapter calls this only for pages whose fragment the manager does not already
      // hold.
      return JobDetailsFragment.newInstance(jobIdList.get(i));

    }

    @Override
    public int getCount() {
      return jobIdList.size();
    }

    public String getItemIdString(int i) {
      return jobIdList.get(i);
    }

    /**
     * Linear scan with equals, so id must not be null. Example: for the list [a, b, c], id c gives
     * 2 and id d gives -1.
     */
    public int getIndexForId(String id) {
      for (int i = 0; i < jobIdList.size(); i++) {
        if (id.equals(jobIdList.get(i))) {
          return i;
        }
      }
      return -1;
    }

    public List<String> getJobIdList() {
      return jobIdList;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The adapter is only created once the background load has finished, and the pager only gets
    // it after that, on the main thread
    if (jobDetailsPagerAdapter == null || jobDetailsPager.getAdapter() == null) {
      return;
    }
    // Saves the visible page's job id rather than its index, so the restore path can find the page
    // by id.
    outState.putString(CURRENT_PAGE, jobDetailsPagerAdapter.getItemIdString(jobDetailsPager.getCurrentItem()));
    // Copied into an ArrayList because putStringArrayList requires that type, while the adapter
    // may hold another List implementation.
    outState.putStringArrayList(DISPLAYED_LIST, new ArrayList<String>(jobDetailsPagerAdapter.getJobIdList()));
  }

  /**
   * Supplies the argument read in onActivityCreated when there is no usable saved state; without
   * it getArguments would be null there.
   */
  public static JobDetailsContainerFragment newInstance(String id) {
    JobDetailsContainerFragment rv = new JobDetailsContainerFragment();
    Bundle args = new Bundle();
    args.putString("JOB_LOCATION_ID", id);
    rv.setArguments(args);
    return rv;
  }
}
