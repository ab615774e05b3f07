/*
 * Shows EditPasswordFragment in a plain BaseActivity. startMe launches it with an intent that
 * carries no extras or flags.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.profile.EditPasswordFragment;

public class EditPasswordActivity extends BaseActivity
{
    @Override
    protected BaseFragment getFragmentForActivity() {
        return EditPasswordFragment.newInstance();
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, EditPasswordActivity.class);
        context.startActivity(startIntent);
    }
}
