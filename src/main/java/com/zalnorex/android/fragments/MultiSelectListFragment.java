package com.zalnorex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.adapters.MultiSelectAdapter;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.database.staticdata.StaticData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Multi-select list of functions with their disciplines, or sectors with their industries, chosen
 * by SELECTED_TYPE. At most five ids can be picked, and a discipline list never drops below one.
 */
public class MultiSelectListFragment extends ListFragment {

	private SelectedItemsCallback mCallback;

	private MultiSelectAdapter mAdapter;

	private MenuItem mSearchItem;

	private boolean mIsDiscipline;
	private HashSet<Integer> mSelectedItems;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must take selection callbacks, so a wrong host fails at attach time rather than
		// on the first click.
		if (!(activity instanceof SelectedItemsCallback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallback = (SelectedItemsCallback) activity;
	}

	public static Fragment newInstance(boolean isDisciplineList, ArrayList<Integer> items) {
		MultiSelectListFragment fragment = new MultiSelectListFragment();
		Bundle args = new Bundle();
		args.putBoolean("SELECTED_TYPE", isDisciplineList);
		args.putIntegerArrayList("SELECTED_DATA", items);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// super is not called, so only these two keys go into the saved state.
		outState.putBoolean("SELECTED_TYPE", mIsDiscipline);
		outState.putIntegerArrayList("SELECTED_DATA", new ArrayList<Integer>(mSelectedItems));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setHasOptionsMenu(true);

		// Restored state wins over the original arguments. Re-sending it lets the activity rebuild
		// its copy after recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey("SELECTED_DATA")
				&& savedInstanceState.containsKey("SELECTED_TYPE")) {
			mIsDiscipline = savedInstanceState.getBoolean("SELECTED_TYPE");
			List<Integer> list = savedInstanceState.getIntegerArrayList("SELECTED_DATA");
			mSelectedItems = new HashSet<Integer>(list);
			// Send the current state of the selected items back to the activity
			mCallback.onItemsChanged(mSelectedItems);
		} else if (getArguments() != null) {
			Bundle args = getArguments();
			mIsDiscipline = args.getBoolean("SELECTED_TYPE");
			List<Integer> list = args.getIntegerArrayList("SELECTED_DATA");
			mSelectedItems = new HashSet<Integer>(list);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final int listPadding = getResources().getDimensionPixelSize(R.dimen.search_multiselect_list_padding);
		getListView().setClipToPadding(false);
		getListView().setPadding(listPadding, 0, listPadding, listPadding);

		mAdapter = new MultiSelectAdapter(getActivity(), mSelectedItems, mIsDiscipline ? createDisciplineItems()
				: createIndustryItems(), mIsDiscipline);
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// If the item is a header, it cannot be selected, so return early without performing any action.
		// In addition, it will not change any checkbox state.
		if (mAdapter.isHeader(position)) {
			return;
		}

		// The list item id is used as the static-data id, which is what the selected set holds.
		if (mSelectedItems.contains((int) id)) {
			// If there is only one item selected and it should not be allowed to be deselected
			if (mIsDiscipline && mSelectedItems.size() <= 1) {
				Toast.makeText(getActivity(), R.string.search_option_one_min_discipline, Toast.LENGTH_SHORT).show();
			} else {
				// Default behavior for deselecting an item
				mSelectedItems.remove((int) id);
			}
		} else {
			// A new item is added only while fewer than five are selected; a sixth tap leaves the
			// set unchanged and shows a toast.
			if (mSelectedItems.size() < 5) {
				mSelectedItems.add((int) id);
			} else {
				Toast.makeText(getActivity(), R.string.search_option_max_selections, Toast.LENGTH_SHORT).show();
			}
		}

		// The callback fires even when the set did not change, such as a refused deselect or a
		// capped add.
		mAdapter.setSelectedItems(mSelectedItems);
		mAdapter.setSelectedState(v, mSelectedItems.contains((int) id));
		mCallback.onItemsChanged(mSelectedItems);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_list, menu);
		mSearchItem = menu.findItem(R.id.menu_search);

		SearchView sv = (SearchView) mSearchItem.getActionView();
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Filter the list text as user enters text
				if (mAdapter != null) {
					mAdapter.getFilter().filter(newText);
				}
				// Scrolls back to the top so results of the new filter are not left off screen.
				getListView().smoothScrollToPosition(0);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Remove the keyboard as soon as the user hits enter
				mSearchItem.getActionView().clearFocus();
				return true;
			}
		});
	}

	public interface SelectedItemsCallback {
		void onItemsChanged(HashSet<Integer> selectedItems);
	}

	private class AlphabetizeComparator implements Comparator<StaticData> {
		@Override
		public int compare(StaticData s1, StaticData s2) {
			return s1.getName().compareToIgnoreCase(s2.getName());
		}
	}

	// TODO Consolidate these two methods
	/*
	 * Combine the two type of disciplines and functions into one list. Needed to do it this way to maintain the
	 * relationships between the objects while putting them into a single list for the listview.
	 */
	protected List<StaticData> createDisciplineItems() {
		List<StaticData> items = new ArrayList<StaticData>();

		List<Function> functions = StaticDataMemoryCache.getAllFunctions();
		
		// This sorts the cached list itself, so other readers of the cache see the new order.
		Collections.sort(functions, new AlphabetizeComparator());
		List<Discipline> disciplines = StaticDataMemoryCache.getAllDisciplines();
		Collections.sort(disciplines, new AlphabetizeComparator());

		for (Function f : functions) {
			items.add(f);
			for (Discipline d : disciplines) {
				// Nested loop, so the cost is functions times disciplines.
				if (d.getParentFunction().getId() == f.getId()) {
					items.add(d);
				}
			}
		}

		return items;
	}


	/*
	 * Combine the two type of industries and sectors into one list. Needed to do it this way to maintain the
	 * relationships between the objects while putting them into a single list for the listview.
	 */
	protected List<StaticData> createIndustryItems() {
		List<StaticData> items = new ArrayList<StaticData>();

		List<Sector> sectors = StaticDataMemoryCache.getAllSectors();
		Collections.sort(sectors, new AlphabetizeComparator());
		List<Industry> industries = StaticDataMemoryCache.getAllIndustries();
		Collections.sort(industries, new AlphabetizeComparator());

		// Same grouping as for disciplines: each sector is followed by its industries, and
		// industries with no listed parent are left out.
		for (Sector s : sectors) {
			items.add(s);
			for (Industry i : industries) {
				if (i.getParentSector().getId() == s.getId()) {
					items.add(i);
				}
			}
		}

		return items;
	}
}
