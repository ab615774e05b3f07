/*
 * Hosts the matching-preferences editor inside a navigation-drawer activity and switches the
 * action bar between its normal title and a custom save/cancel bar. initActionBar installs that
 * bar and keeps references to it. onCreateOptionsMenu then sends the edit item and both bar
 * buttons through menu.performIdentifierAction. onEdit, reached through EditBarCallback, flips
 * between the two modes and records the mode in mEditShowing, which invalidateOptionsMenu reads to
 * leave the menu alone while editing. Back always leads to the job matches screen.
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

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.matchingpreferences.EditMatchingPreferencesFragment;
import com.zalnorex.android.fragments.profile.EditBarCallback;
import com.zalnorex.android.views.CheatSheet;

public class EditMatchingPreferencesActivity extends BaseNavigationDrawerActivity implements EditBarCallback
{
    /**
     * Edit menu item; it is set only in onCreateOptionsMenu, so onEdit must not run before the
     * menu exists.
     */
    private MenuItem mEditItem;
    /**
     * True while the custom edit bar is displayed; it is written by onEdit and read by
     * invalidateOptionsMenu.
     */
    private boolean mEditShowing;
    private ActionBar mActionBar;
    /**
     * Custom action-bar view created in initActionBar; it must be set before onCreateOptionsMenu
     * looks up its save and cancel buttons.
     */
    private View mEditBar;

    @Override
    protected boolean isHamburgerVisible()
    {
        return false;
    }

    @Override
    protected int getTitleResource() {
        return (R.string.matching_preferences_label);
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        return new EditMatchingPreferencesFragment();
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, EditMatchingPreferencesActivity.class);
        context.startActivity(startIntent);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_actions, menu);

        mEditItem = menu.findItem(R.id.action_edit);
        View edit = mEditItem.getActionView();
        CheatSheet.setup(edit, R.string.edit_matching_preferences_blurb);

        // The edit item's action view is treated as a TextView; any other view type in
        // menu_edit_actions makes this cast throw.
        TextView item_text = (TextView) edit;
        item_text.setText(R.string.edit_hyper_link);

        // Taps on an item's action view do not reach onOptionsItemSelected by themselves, so the
        // tap is re-dispatched as the action_edit menu action.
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
        Crashlytics.log("onEdit in EditMatchingPreferencesActivity");
        mEditShowing = show;
        // In edit mode the up arrow and title are hidden and the custom bar takes their place, so
        // save and cancel are the visible exits.
        mActionBar.setDisplayHomeAsUpEnabled(!show);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(show);
        mActionBar.setDisplayShowTitleEnabled(!show);

        mEditItem.setVisible(!show);

        // On leaving edit mode, the focused field loses focus and the soft keyboard is closed, so
        // no input stays open after save or cancel.
        View focused = getCurrentFocus();
        if (!show && focused != null) {
            focused.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Runs after all the settings above, so the drawer adjustments are applied last.
        modifyActionBarForDrawer();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Rebuild requests made while the edit bar shows are dropped, not deferred; requests made
        // after onEdit(false) go through again.
        if (!mEditShowing) {
            super.invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not pop this screen; it starts JobMatchActivity, whose startMe clears the
        // task.
        JobMatchActivity.startMe(this);
    }

    public void launchLaunchActivity()
    {
        LaunchActivity.startMeForUnauthorizedUser(this);
    }
}
