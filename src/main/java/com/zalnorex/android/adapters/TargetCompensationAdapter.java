package com.zalnorex.android.adapters;

import android.content.Context;

import com.zalnorex.android.database.staticdata.Compensation;

import java.util.List;

/**
 * Spinner adapter for the target compensation; its rows look like the most recent compensation's.
 */
public class TargetCompensationAdapter extends MostRecentCompensationAdapter {

    /**
     * Rows show getDescription() through the inherited getView and getDropDownView.
     */
    public TargetCompensationAdapter(Context context, List<Compensation> items) {
        super(context, items);
    }
}
