package com.zalnorex.android.fragments.matchingpreferences;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over the fixed radius options; rows show each option's description through its
 * toString.
 */
public class RadiusAdapter extends ArrayAdapter<TargetLocationRadius> {

    public RadiusAdapter(Context context, int resource) {
        // No text view id is given, so resource must be a layout whose root is a TextView.
        super(context, resource, TargetLocationRadius.getRadiusOptions());
    }
}
