/*
 * Callback with one method, onEdit, that receives a single boolean edit flag.
 */
package com.zalnorex.android.fragments.profile;

public interface EditBarCallback {
    public void onEdit(boolean edit);
}
