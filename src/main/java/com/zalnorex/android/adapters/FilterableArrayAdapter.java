package com.zalnorex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter whose whole item list a subclass's own Filter can read and replace: cloneAll
 * snapshots the items, set swaps them for the filter results.
 */
public abstract class FilterableArrayAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater mInflater;

    public FilterableArrayAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        mInflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * A copy of the current items, so it outlives a later set().
     */
    protected List<T> cloneAll() {
        // A shallow copy: the list is new, but the items are the adapter's own objects.
        List<T> items = new ArrayList<T>(getCount());
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }

    /**
     * Replaces the items without notifying; the caller notifies once the list is in place.
     */
    protected void set(List<T> items) {
        // Without this, clear and addAll would each notify, briefly showing an empty list.
        // notifyDataSetChanged turns notifying back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
    }
}
