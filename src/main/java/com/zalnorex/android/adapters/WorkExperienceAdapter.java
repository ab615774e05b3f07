/*
 * Lists work-experience options, showing each entry's years in text1 under a fixed prompt in
 * text2, and reports each entry's own id as its item id.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.util.List;

public class WorkExperienceAdapter extends ArrayAdapter<WorkExperience> {

    private LayoutInflater mInflater;

    public WorkExperienceAdapter(Context context, List<WorkExperience> items) {
        super(context, R.layout.work_experience_item_layout, android.R.id.text1, items);
        mInflater = LayoutInflater.from(context);

        // A null list is logged as 0 items.
        Crashlytics.log("Create WorkExperienceAdapter with " + (items == null ? 0 : items.size())
                + " items");
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The prompt is the same for every row, so it is set only when a view is inflated;
            // text1 is rebound on every call.
            convertView = mInflater.inflate(R.layout.work_experience_item_layout, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(R.string.select_work_exp_message);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position)
                .getYears());

        return convertView;
    }
}
