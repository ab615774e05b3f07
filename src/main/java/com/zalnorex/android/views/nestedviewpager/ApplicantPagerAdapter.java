package com.zalnorex.android.views.nestedviewpager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.DisciplinesFormatter;
import com.zalnorex.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Scout viewpager tube implements pager screen with detailed applicant info of a particular tube
 */
public class ApplicantPagerAdapter extends NestedViewPagerAdapter {

    private ArrayList<Applicant> applicantList;

    private NestedViewPager viewPager;

    /**
     * Class constructor
     *
     * @param context       The current context.
     * @param applicantList List of applicants to be shown in the tube.
     */
    public ApplicantPagerAdapter(Context context, NestedViewPager viewPager, List<Applicant> applicantList) {
        super(context);
        this.viewPager = viewPager;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.applicantList = (ArrayList<Applicant>) applicantList;
    }

    @Override
    public int getCount() {
        return applicantList.size();
    }

    @Override
    protected int getPageViewResourceId() {
        return R.layout.applicant_pager_page;
    }

    /**
     * Populates view's fields with applicant info
     *
     * @param applicantInfoView Applicant info to be populated.
     * @param position          Position of a applicant in a tube.
     */
    @Override
    protected void setupView(View applicantInfoView, int position) {
        // This tracking event fires each time a page is built, which includes rebuilds and pages
        // built ahead of view, not only pages the user actually sees.
        EventTracker.track("ScoutApplicantViewed", getContext());
        // Set the page indicator text
        TextView pageIndicator = (TextView) applicantInfoView.findViewById(R.id.applicant_current_position);
        // Positions are zero-based, so position 0 of 3 is shown as 1 of 3.
        pageIndicator.setText(getContext().getResources().getString(R.string.applicant_page_of, position + 1, getCount()));

        int paddingSize = getContext().getResources().getDimensionPixelSize(R.dimen.applicant_pager_padding);

        // setup previous page if applicantInfoView is not the first page
        if (position > 0) {
            TextView previousPage = (TextView) applicantInfoView.findViewById(R.id.applicant_previous);
            // The previous page's label is its one-based number, which equals the current
            // zero-based position; at position 2 it shows 2.
            previousPage.setText(getContext().getResources().getString(R.string.applicant_page_of, position, getCount()));
            previousPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click steps from the pager's current item, not from the position this
                    // page was built for.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            });
            // The touch area grows on every side except the inner right edge.
            ViewUtils.expandTouchableArea(previousPage, paddingSize, paddingSize, 0, paddingSize);
        } else {
            applicantInfoView.findViewById(R.id.applicant_previous).setVisibility(View.INVISIBLE);
        }

        // setup next page if applicantInfoView is not the last page
        if (position != getCount() - 1) {
            TextView nextPage = (TextView) applicantInfoView.findViewById(R.id.applicant_next);
            // The next page's one-based number is position + 2; at position 0 it shows 2.
            nextPage.setText(getContext().getResources().getString(R.string.applicant_page_of, position + 2, getCount()));
            nextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
            // The touch area grows on every side except the inner left edge.
            ViewUtils.expandTouchableArea(nextPage, 0, paddingSize, paddingSize, paddingSize);
        } else {
            applicantInfoView.findViewById(R.id.applicant_next).setVisibility(View.INVISIBLE);
        }

        Applicant applicant = applicantList.get(position);

        // Set all applicant information in a particular screen
        // Display Most recent job title of the applicant
        ((TextView) applicantInfoView.findViewById(R.id.applicant_job_title))
                .setText(StringUtils.isNotEmpty(applicant.getMostRecentJobTitle()) ?
                        applicant.getMostRecentJobTitle() : "");

        // Display compensation description for applicant
        ((TextView) applicantInfoView.findViewById(R.id.applicant_job_compensation))
                .setText(applicant.getCompensation() != null ? applicant.getCompensation().getDescription() : "");

        // Display experience for applicant
        ((TextView) applicantInfoView.findViewById(R.id.applicant_job_experience))
                .setText(applicant.getWorkExperience() != null ? applicant.getWorkExperience().getYears() : "");

        // Display most recent degree and school for applicant
        StringBuilder schoolString = new StringBuilder();
        if (applicant.getDegree() != null) {
            // If the school is empty, the text keeps a trailing ", " after the degree name.
            schoolString.append(applicant.getDegree().getName()).append(", ");
        }
        if (StringUtils.isNotEmpty(applicant.getSchool())) {
            schoolString.append(applicant.getSchool());
        }
        ((TextView) applicantInfoView.findViewById(R.id.applicant_job_school))
                .setText(schoolString.toString());

        // Display disciplines
        ((TextView) applicantInfoView.findViewById(R.id.applicant_job_disciplines))
                .setText(DisciplinesFormatter.makeDisciplinesString(applicant.getDisciplines()));

        // Display jobs which correspond to applicant's interest
        if (applicant.getJobsForApplicant() != null && applicant.getJobsForApplicant().size() > 0) {
            applicantInfoView.findViewById(R.id.applicant_jobs_header).setVisibility(View.VISIBLE);

            LinearLayout jobList = (LinearLayout) applicantInfoView.findViewById(R.id.applicant_jobs_list);
            // The copy lets the jobs be read by index whatever collection type the applicant
            // returns.
            ArrayList<ApplicantJob> jobs = new ArrayList<>(applicant.getJobsForApplicant());

            // We show at most 5 jobs, any further jobs are not shown
            for (int i = 0; i < 5; i++) {
                // Rows with no matching job, or whose job is null, keep their layout visibility
                // unchanged.
                if (i < jobs.size() && jobs.get(i).getJob() != null) {
                    setupApplicantJobRow(jobs.get(i).getJob(), jobList.getChildAt(i));
                }
            }
        }
    }

    /**
     * Populates view's fields with one particular job info
     *
     * @param applicantJob Job info to be populated.
     */
    private void setupApplicantJobRow(Job applicantJob, View jobRow) {
        // A row is shown only once it is filled, so rows that are never filled keep their layout
        // visibility.
        jobRow.setVisibility(View.VISIBLE);

        // Set all job information in a particular screen
        ((TextView) jobRow.findViewById(R.id.applicant_job_details_header))
                .setText(applicantJob.getTitle());

        StringBuilder jobTextBuilder = new StringBuilder();
        jobTextBuilder.append(applicantJob.getCompanyName()).append(" - ").append(applicantJob.getLocation());
        ((TextView) jobRow.findViewById(R.id.applicant_job_details_text))
                .setText(jobTextBuilder.toString());

        // The job is stored on the row so the click handler reads it from the clicked view.
        jobRow.setTag(applicantJob);

        jobRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track("ScoutApplicantJobViewed", getContext());
                JobDetailsActivity.startMe(getContext(), ((Job) view.getTag()).getId());
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as stale and rebuild it on each
        // data change, so setupView runs again for each page.
        return POSITION_NONE;
    }

}
