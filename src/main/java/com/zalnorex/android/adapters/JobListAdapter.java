/*
 * Binds jobs into list_row_job rows. setData swaps the content, and getView reuses rows through a
 * ViewHolder kept in the view tag. Each row gets its job fields, a recruiter line and an overflow
 * button tagged with the job id, and a tap on the row opens JobDetailsActivity. Subclasses supply
 * only the overflow menu, through initOverflowMenu.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobType;
import com.zalnorex.android.utils.DisciplinesFormatter;
import com.zalnorex.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> The type of job this contains
 */
public abstract class JobListAdapter<T extends JobType> extends ArrayAdapter<T> {

	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context passed in.
	 */
	private LayoutInflater mInflater = 
	(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	private int mPad = getContext().getResources().getDimensionPixelSize(R.dimen.overflow_pad_in_dp);


	public JobListAdapter(Context context) {
		super(context, 0, new ArrayList<T>());
	}

	/**
	 * Replaces rather than merges; null leaves the list empty.
	 */
	public void setData(List<T> incJobs) {
		this.clear();
		if(incJobs != null) {
			this.addAll(incJobs);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Job currentJob = getItem(position).getJob();
		ViewHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_job, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// Runs once per inflated row; recycled rows keep the expanded area.
			ViewUtils.expandTouchableArea(holder.mOverflow, mPad, mPad, 0, mPad);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
				
		// Set afresh on every bind because setRecruiterText appends to it; this stops a recycled
		// row from keeping an earlier suffix.
		holder.mPublished.setText(currentJob.getFormattedPublishDate());
		holder.mTitle.setText(currentJob.getTitle());
		holder.mCompanyName.setText(currentJob.getCompanyName());
		holder.mCompensation.setText(currentJob.getShortenedCompensationTotal());
		// Industry may be null, and join then drops it together with its delimiter.
		holder.mLocation.setText(
		join("  |  ", currentJob.getLocation(), 
		currentJob.getCompanyIndustry() != null ? currentJob.getCompanyIndustry().getName() : null));
		holder.mDisciplines.setText(DisciplinesFormatter.makeDisciplinesString(currentJob.getDisciplines()));
		holder.mOverflow.setTag(currentJob.getId());
		initOverflowMenu(holder.mOverflow);
		setRecruiterText(holder, currentJob);
		
		// A new listener on each bind replaces the one left over from the row's earlier job.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobDetailsActivity.startMe(getContext(), currentJob.getId());
			}
		});
		
		return convertView;

	}

	/**
	 * Runs after mPublished is set. With a recruiter, it appends the by-dash text and shows the
	 * recruiter's name, or the anonymous label when details are hidden; without one, the header is
	 * gone.
	 */
	public void setRecruiterText(ViewHolder holder, Job job) {
		if(job.isHasRecruiter()) {
			holder.mActivityHeader.setVisibility(View.VISIBLE);
			if(job.isRecruiterDetailsVisible()) {
				holder.mPublished.append(" " + getContext().getString(R.string.by_dash));
				SpannableStringBuilder sb = new SpannableStringBuilder(job.getRecruiterFirstName())
				.append(" ")
				.append(job.getRecruiterLastName());
				holder.mActivityHeader.setText(sb);
			} else {
				holder.mPublished.append(" " + getContext().getString(R.string.by_dash));
				holder.mActivityHeader.setText(R.string.anonymous_user);
			}
		} else {
			holder.mActivityHeader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Skips null or empty parts, and a delimiter follows a part only when that part is non-null
	 * and the next is non-empty. So (null, "Tech") gives "Tech", and ("Austin", "Tech") gives
	 * "Austin", then the delimiter, then "Tech".
	 */
	public static String join(String delimiter, String... strings) {
		StringBuilder builder = new StringBuilder();
		for (int index=0,size=strings.length; index<size; index++) {
		    String string = strings[index];
		    if (!TextUtils.isEmpty(string)) {
		        builder.append(string);
		    }
		    if (string != null && (index+1<size) && !TextUtils.isEmpty(strings[index+1])) {
		        builder.append(delimiter);
		    }
		}
		return builder.toString();
	}
	
	protected abstract void initOverflowMenu(View button);
	
	public static class ViewHolder {
		TextView mPublished, mActivityHeader, mActionText;
		TextView mTitle, mCompanyName, mCompensation, mLocation, mDisciplines;
		TextView mStatusText;
		ImageView mOverflow;
		
		/**
		 * Looks up each child once per inflated row, so recycled rows skip findViewById.
		 */
		public ViewHolder(View parent) {
			mPublished = ((TextView)parent.findViewById(R.id.txtPublished));
			mActivityHeader = ((TextView)parent.findViewById(R.id.txtAppliedOn));
			mActionText = ((TextView)parent.findViewById(R.id.txtAction));
			mTitle = ((TextView)parent.findViewById(R.id.txtTitle));
			mCompanyName = ((TextView)parent.findViewById(R.id.txtCompanyName));
			mCompensation = ((TextView)parent.findViewById(R.id.txtCompensation));
			mLocation = ((TextView)parent.findViewById(R.id.txtLocation));
			mDisciplines = ((TextView)parent.findViewById(R.id.txtDisciplines));
			mOverflow = (ImageView)parent.findViewById(R.id.btnOverflow);
			mStatusText = (TextView)parent.findViewById(R.id.txtStatus);
		}
		
	}
}
