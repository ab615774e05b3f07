/*
 * Activity that supplies EditCareerHistoryExperiencesFragment.newInstance(false) as its fragment
 * through getFragmentForActivity; startMe launches it from any given Context with an explicit
 * intent naming this class.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.profile.EditCareerHistoryExperiencesFragment;

public class EditCareerHistoryExperiencesActivity extends BaseActivity {

    @Override
    protected BaseFragment getFragmentForActivity() {
        return EditCareerHistoryExperiencesFragment.newInstance(false);
    }

    public static void startMe(Context caller) {
        Intent intent = new Intent(caller, EditCareerHistoryExperiencesActivity.class);
        caller.startActivity(intent);

    }
}
