/*
 * Hosts the profile editor in a drawer activity and switches the action bar between its title and
 * a custom save/cancel bar. initActionBar installs the bar. onCreateOptionsMenu binds the edit
 * item and the bar's buttons to menu actions. onEdit, the EditBarCallback entry point, changes
 * mode and records it in mEditShowing, and invalidateOptionsMenu does nothing while that flag is
 * set. launchLaunchActivity sends the user back to the launch screen in a cleared task.
 */
package com.zalnorex.android.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.profile.EditBarCallback;
import com.zalnorex.android.fragments.profile.EditProfileFragment;
import com.zalnorex.android.views.CheatSheet;

public class ProfileActivity extends BaseNavigationDrawerActivity implements EditBarCallback
{
    /**
     * Set in onCreateOptionsMenu and toggled by onEdit, so the menu has to be created before any
     * edit callback.
     */
    private MenuItem mEditItem;
    private boolean mEditShowing;
    private ActionBar mActionBar;
    /**
     * Holds the custom bar from initActionBar; onCreateOptionsMenu relies on it being set already
     * when it finds the save and cancel buttons.
     */
    private View mEditBar;

    @Override
    protected boolean isHamburgerVisible()
    {
        return false;
    }

    @Override
    protected int getTitleResource() {
        return R.string.my_profile_label;
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        return new EditProfileFragment();
    }

    public void launchLaunchActivity()
    {
        LaunchActivity.startMe(this);
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, ProfileActivity.class);
        // If a ProfileActivity is already in the task, the activities above it are closed instead
        // of a second copy being stacked.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startIntent);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_actions, menu);

        mEditItem = menu.findItem(R.id.action_edit);
        View edit = mEditItem.getActionView();
        CheatSheet.setup(edit, R.string.edit_blurb);

        // The action view has to be a TextView for the link-style label to be set; any other view
        // type throws on this cast.
        TextView item_text = (TextView) edit;
        item_text.setText(R.string.edit_hyper_link);

        // Action-view taps bypass onOptionsItemSelected, so the tap is turned back into the
        // action_edit menu action.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                menu.performIdentifierAction(R.id.action_edit, 0);
            }
        });

        // Buttons in the custom edit bar forward to the matching menu actions
        mEditBar.findViewById(R.id.edit_bar_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        menu.performIdentifierAction(R.id.action_save, 0);
                    }
                });

        mEditBar.findViewById(R.id.edit_bar_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        menu.performIdentifierAction(R.id.action_cancel, 0);
                    }
                });

        return super.onCreateOptionsMenu(menu);
    }


    @Override public void initActionBar(final ActionBar actionBar) {
        super.initActionBar(actionBar);
        mActionBar = actionBar;
        mActionBar.setCustomView(R.layout.layout_actionbar_edit_panel);
        mEditBar = mActionBar.getCustomView();
    }

    @Override
    public void onEdit(final boolean show) {
        mEditShowing = show;
        // Edit mode hides the up arrow and title and shows the custom bar; leaving edit mode
        // reverses each of these settings.
        mActionBar.setDisplayHomeAsUpEnabled(!show);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(show);
        mActionBar.setDisplayShowTitleEnabled(!show);

        mEditItem.setVisible(!show);

        // The keyboard is hidden only when leaving edit mode and something holds focus; the
        // focused field keeps its focus.
        View focused = getCurrentFocus();
        if (!show && focused != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        modifyActionBarForDrawer();
    }

    @Override
    public void invalidateOptionsMenu() {
        // While editing, menu rebuild requests are ignored rather than queued.
        if (!mEditShowing) {
            super.invalidateOptionsMenu();
        }
    }
}
