package com.zalnorex.android.views.graphs;

import java.util.TreeMap;

public class BarGraphArray extends TreeMap<Integer, BarGraphItem> {
	private float mMaxValue;
	private int mSubtitle = -1;
	private int mTitle = -1;
	
	public BarGraphArray(int resTitle) {
		mTitle = resTitle;
	}
	
	public BarGraphArray(int resTitle, int resSubtitle) {
		mTitle = resTitle;
		mSubtitle = resSubtitle;
	}
	
	@Override
	public BarGraphItem put(Integer key, BarGraphItem value) {
		super.put(key, value);
		// The maximum only ever grows. Removing an entry or lowering a value keeps the old
		// maximum, so bars are scaled against it.
		mMaxValue = Math.max(mMaxValue, value.getValue());
		return value;
	}
	
	public void increment(Integer key) {
		BarGraphItem item = get(key);
		int value = item.getValue();
		item.setValue(value+1);
		mMaxValue = Math.max(mMaxValue, item.getValue());
	}
	
	/**
	 * Retrieve the index pertaining to the tree graph key element
	 */
	public int getIndex(Integer key) {
		int index = 0;
		for(Integer t : this.keySet()) {
			if(t.intValue() == key.intValue()) {
				return index;
			}
			else if(t.intValue() <= key.intValue())
				index++;
			else {
				// For a key that is absent, this returns the index of the nearest smaller key, or
				// 0. A key larger than all keys gives the last index below.
				index = index!=0 ? index-1 : 0;
				return index;
			}
		}
		return index!=0 ? index-1 : 0;
	}
	
	public float getMaxValue() {
		return mMaxValue;
	}
}
