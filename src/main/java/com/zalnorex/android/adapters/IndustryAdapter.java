/*
 * Supplies industries to a spinner from a plain BaseAdapter. getView and getDropDownView both hand
 * off to bindView, which differs between them only in the layout it inflates; every row writes the
 * industry name into that layout's text1 view. The list is stored as passed in, not copied.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorex.android.database.staticdata.Industry;

import java.util.List;

/**
 * Spinner adapter for the industry of a career history experience; rows show the industry name.
 * The list is used as given, blank first entry included.
 */
public class IndustryAdapter extends BaseAdapter {

    private List<Industry> industries;
    private LayoutInflater mInflater;

    public IndustryAdapter(List<Industry> industries, Context context) {
        this.industries = industries;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return industries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns an Industry typed as Object, so callers such as a selection listener must cast
        // it.
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an industry's id shifts when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view is reused as it is and only text1 is rewritten, so any view passed in
        // must contain android.R.id.text1.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(industries.get(position).getName());
        return convertView;
    }
}
