/*
 * Drawer-based sign-up screen with the hamburger hidden. It shows SignupFragment with false, while
 * LikeFlowActivity creates the same fragment with true. startMe opens it on top of the current
 * task with no flags.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.SignupFragment;

public class SignupActivity extends BaseNavigationDrawerActivity
{
    @Override
    protected boolean isHamburgerVisible() {
        return false;
    }

    @Override
    protected int getTitleResource() {
        return R.string.signup_label;
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        return SignupFragment.newInstance(false);
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, SignupActivity.class);
        context.startActivity(startIntent);
    }
}
