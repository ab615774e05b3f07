/*
 * Fills a spinner with compensation levels. ArrayAdapter inflates and recycles the standard
 * spinner rows; both the closed view and the drop-down row then replace the superclass's toString
 * text with the compensation description. TargetCompensationAdapter reuses it unchanged.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnorex.android.database.staticdata.Compensation;

import java.util.List;

/**
 * Spinner adapter for the most recent compensation; each row shows the compensation description in
 * android.R.id.text1.
 */
public class MostRecentCompensationAdapter extends ArrayAdapter<Compensation> {

    public MostRecentCompensationAdapter(Context context, List<Compensation> items) {
        // text1 names the TextView ArrayAdapter fills; without setDropDownViewResource the
        // drop-down rows use this same layout.
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass first writes getItem(position).toString(); the description set next
        // overwrites it.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDescription());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDescription());
        return view;
    }
}
