/*
 * Renders tracked jobs in a list, with one reusable row per job. Each row shows the job's status,
 * a tracking action with its date, and the job's title, company, pay, location with industry, and
 * disciplines. getView inflates a row only when none is recycled and keeps the row's views in a
 * ViewHolder stored as the view tag. Because rows are recycled, each bind resets every text,
 * colour, tag and click listener. displayStatus picks the colour scheme through markJobExpired or
 * markJobActive, and displayActionText picks a single tracking action.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobType;
import com.zalnorex.android.utils.DisciplinesFormatter;
import com.zalnorex.android.utils.ViewUtils;

/**
 * List adapter for tracked jobs
 * 
 */
public abstract class TrackJobListAdapter<T extends JobType> extends JobListAdapter<T> {

    private LayoutInflater mInflater;
    /**
     * Pixel padding read once from a dimension resource and used to enlarge the overflow control's
     * touch area.
     */
    private int mPad;

    public TrackJobListAdapter(Context c) {
        super(c);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPad = getContext().getResources().getDimensionPixelSize(R.dimen.job_overflow_padding);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logged on every bind, so crash reports carry the list size.
        Crashlytics.log("Number of items in list:" + getCount());
        final Job job = getItem(position).getJob();
        JobListAdapter.ViewHolder holder = null;

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.track_list_item_layout, parent, false);

            holder = new JobListAdapter.ViewHolder(view);

            view.setTag(holder);
            // Done only at inflation, so a recycled row is not enlarged again.
            ViewUtils.expandTouchableArea(holder.mOverflow, mPad, mPad, 0, mPad);
        } else {
            holder = (JobListAdapter.ViewHolder) view.getTag();
        }

        // With no job, the row is returned as it was inflated or recycled, without rebinding.
        if (job == null) {
            Crashlytics.log("No tracked jobs for position " + Integer.toString(position));
        } else {

            displayStatus(job, holder);

            displayActionText(job, holder);

            holder.mTitle.setText(job.getTitle());

            holder.mCompanyName.setText(job.getCompanyName());

            holder.mCompensation.setText(job.getShortenedCompensationTotal());

            // The location and the industry name are joined by a spaced bar; a missing industry
            // passes null to join.
            holder.mLocation.setText(join("  |  ", job.getLocation(),
                    job.getCompanyIndustry() != null ? job.getCompanyIndustry().getName() : null));

            holder.mDisciplines.setText(DisciplinesFormatter.makeDisciplinesString(job
                    .getDisciplines()));

            // The tag is rewritten on each bind because a recycled overflow control still holds
            // the previous job's id.
            holder.mOverflow.setTag(job.getId());
            initOverflowMenu(holder.mOverflow);
            holder.mActivityHeader.setVisibility(View.GONE);

            // A new listener on each bind captures this row's job, so a tap opens details for the
            // job now shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JobDetailsActivity.startMe(getContext(), job.getId());
                }
            });

        }
        return view;
    }

    private void displayActionText(final Job job, JobListAdapter.ViewHolder holder) {
        // Only the first true flag is shown, checked in the order saved, liked, applied; a job
        // that is both liked and applied reads "Liked".
        if (job.isSaved()) {
            holder.mActionText.setText("Saved");
            holder.mPublished.setText(" on " + job.getSavedJob().getFormattedSavedDate());
            holder.mActionText.setVisibility(View.VISIBLE);
        } else if (job.isLiked()) {
            holder.mActionText.setText("Liked");
            holder.mPublished.setText(" on " + job.getLikedJob().getFormattedLikedDate());
            holder.mActionText.setVisibility(View.VISIBLE);
        } else if (job.isApplied()) {
            holder.mActionText.setText("Applied");
            holder.mPublished.setText(" on " + job.getAppliedJob().getFormattedAppliedDate());
            holder.mActionText.setVisibility(View.VISIBLE);
        } else {
            // Cleared so that a recycled row does not keep the previous job's action and date.
            holder.mActionText.setText("");
            holder.mPublished.setText("");
            holder.mActionText.setVisibility(View.GONE);
        }

    }

    private void displayStatus(final Job job, JobListAdapter.ViewHolder holder) {
        // Expired and filled jobs share the expired colours and differ only in their label.
        if (job.getStatus() == Job.JobStatus.EXPIRED) {
            holder.mStatusText.setVisibility(View.VISIBLE);
            holder.mStatusText.setText("Expired");

            markJobExpired(holder);
        } else if (job.getStatus() == Job.JobStatus.FILLED) {
            holder.mStatusText.setVisibility(View.VISIBLE);
            holder.mStatusText.setText("Filled");
            markJobExpired(holder);
        } else {
            holder.mStatusText.setVisibility(View.GONE);
            markJobActive(holder);
        }
    }

    /**
     * Sets the same seven text colours as markJobActive; both methods must cover the same views,
     * or a recycled row would keep colours from its previous job.
     */
    private void markJobExpired(JobListAdapter.ViewHolder holder) {
        holder.mActionText.setTextColor(getContext().getResources()
                .getColor(R.color.red_statusbar_expired_background));
        holder.mPublished.setTextColor(getContext().getResources()
                .getColor(R.color.job_title_expired));
        holder.mTitle.setTextColor(getContext().getResources().getColor(
                R.color.job_primary_text_expired));
        holder.mCompanyName.setTextColor(getContext().getResources().getColor(
                R.color.job_secondary_text_expired));
        holder.mCompensation.setTextColor(getContext().getResources().getColor(
                R.color.job_secondary_text_expired));
        holder.mLocation.setTextColor(getContext().getResources().getColor(
                R.color.job_details_expired));
        holder.mDisciplines.setTextColor(getContext().getResources().getColor(
                R.color.job_discipline_expired));
    }

    private void markJobActive(JobListAdapter.ViewHolder holder) {
        holder.mActionText.setTextColor(getContext().getResources().getColor(
                R.color.green_statusbar_background));
        holder.mPublished.setTextColor(getContext().getResources()
                .getColor(R.color.job_title_active));
        holder.mTitle.setTextColor(getContext().getResources().getColor(
                R.color.job_primary_text_active));
        holder.mCompanyName.setTextColor(getContext().getResources().getColor(
                R.color.job_secondary_text_active));
        holder.mCompensation.setTextColor(getContext().getResources().getColor(
                R.color.job_secondary_text_active));
        holder.mLocation.setTextColor(getContext().getResources().getColor(
                R.color.job_details_active));
        holder.mDisciplines.setTextColor(getContext().getResources().getColor(
                R.color.job_discipline_active));
    }
}
