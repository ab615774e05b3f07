/*
 * Lets the user pick several disciplines or industries and returns the chosen ids.
 * startMeForResult passes the current ids and a type: 0 means disciplines and any other value
 * means industries, and the type doubles as the request code. The fragment reports each change
 * through onItemsChanged. Back or the home button then returns the latest set with RESULT_OK.
 */
package com.zalnorex.android.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.MultiSelectListFragment;

import java.util.ArrayList;
import java.util.HashSet;

public class MultiSelectListActivity extends BaseActivity implements MultiSelectListFragment.SelectedItemsCallback
{
    private boolean mIsDiscipline;
    /**
     * Latest selection. It is seeded from the intent in getFragmentForActivity and replaced by
     * each onItemsChanged call; being a set, it returns ids with no duplicates and in no fixed
     * order.
     */
    private HashSet<Integer> mSelectedItems;

    public void onCreate(Bundle savedInstanceState)
    {
        // Read on every creation, since getFragmentForActivity runs only on the first one.
        mIsDiscipline = getIntent().getIntExtra("SELECTED_TYPE", 0) == 0;
        super.onCreate(savedInstanceState);
        initActionBar(getActionBar());
    }


    @Override
    protected Fragment getFragmentForActivity()
    {
        Intent intent = getIntent();
        ArrayList<Integer> selectedItems = intent.getIntegerArrayListExtra("SELECTED_DATA");
        // Requires the SELECTED_DATA extra, because a null list makes the HashSet constructor
        // throw; duplicate ids collapse here, while the fragment still gets the raw list.
        mSelectedItems = new HashSet<Integer>(selectedItems);
        return MultiSelectListFragment.newInstance(mIsDiscipline, selectedItems);
    }

    private void initActionBar(ActionBar actionBar)
    {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setTitle(mIsDiscipline ? R.string.select_disciplines : R.string.select_industries);
    }
    public static void startMeForResult(Fragment fragment, ArrayList<Integer> selectedItems, int selectedItemsType)
    {
        Intent startIntent = new Intent(fragment.getActivity(), MultiSelectListActivity.class);
        startIntent.putExtra("SELECTED_DATA", selectedItems);
        startIntent.putExtra("SELECTED_TYPE", selectedItemsType);
        // Because the type is also the request code, the calling fragment's onActivityResult can
        // tell which list came back: 0 is disciplines, and 1, for example, is industries.
        fragment.startActivityForResult(startIntent, selectedItemsType);
    }

    public void returnResult(ArrayList<Integer> selectedItems)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SELECTED_DATA", selectedItems);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onBackPressed()
    {
        // The set is copied into an ArrayList because returnResult and the result extra take a
        // list.
        returnResult(new ArrayList<Integer>(mSelectedItems));
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onItemsChanged(HashSet<Integer> selectedItems)
    {
        mSelectedItems = selectedItems;
    }
}
