package com.zalnorex.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.http.GetJobTitleAutocomplete;

import java.util.ArrayList;

public class JobTitleAutocompleteAdapter extends ArrayAdapter<String>
			implements Filterable {
	/**
	 * Replaced wholesale on each query; getCount and getItem read this list, not the
	 * ArrayAdapter's own storage.
	 */
	private ArrayList<String> jobTitleList = new ArrayList<String>();
	
	public JobTitleAutocompleteAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public int getCount() {
		return jobTitleList.size();
	}

	@Override
	public String getItem(int index) {
		return jobTitleList.get(index);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// Queries start only from two characters; shorter input returns empty results and
				// keeps the previous list.
				if (constraint != null && constraint.length() > 1) {
					try {
						// Runs on the filter's worker thread, so the network call does not block
						// the UI.
						ArrayList<String> titles = (ArrayList<String>) new GetJobTitleAutocomplete(getContext(), constraint.toString()).execute();
						filterResults.values = titles;
						filterResults.count = titles.size();
					} catch (TransientException e) {
						// On failure null results make publishResults clear the list and
						// invalidate the dropdown.
						filterResults = null;
					} catch (PermanentException e) {
						filterResults = null;
					}
				}
				
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The list is replaced here, on the UI thread, so the count changes only with a
				// notification. An empty or failed lookup invalidates the data set so the dropdown
				// is hidden.
				if (results == null) {
					jobTitleList = new ArrayList<String>();
				} else if (results.values != null) {
					jobTitleList = (ArrayList<String>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};

		return filter;
	}
}
