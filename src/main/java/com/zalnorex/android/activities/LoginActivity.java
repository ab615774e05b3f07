package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.LoginFragment;

/**
 * Activity that only hosts the login fragment. When it was started for a result, a successful
 * login with a complete matching profile finishes it with RESULT_OK (see PostLoginDispatcher).
 */
public class LoginActivity extends BaseActivity
{
    @Override
    protected BaseFragment getFragmentForActivity() {
        // Returns a new fragment on each call.
        return LoginFragment.newInstance();
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, LoginActivity.class);
        // Started without a request code, so no result is delivered back to the caller.
        context.startActivity(startIntent);
    }

    /**
     * Started through the fragment's activity rather than the fragment itself: the support
     * library would alter the request code of a fragment's request, and the activity must get its
     * own requestCode back in onActivityResult.
     */
    public static void startMeForResult(Fragment fragment, int requestCode) {
        // getActivity() is null once the fragment is detached, so call this only while it is
        // attached.
        Intent startIntent = new Intent(fragment.getActivity(), LoginActivity.class);
        fragment.getActivity().startActivityForResult(startIntent, requestCode);
    }
}
