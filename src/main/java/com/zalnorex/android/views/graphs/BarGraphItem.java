package com.zalnorex.android.views.graphs;

/**
 * One bar of a BarGraph: the label shown beside the bar and the count that sets its length.
 */
public class BarGraphItem {
	private String mLabel;
	private int mValue;

	public BarGraphItem(String label, int value) {
		mLabel = label;
		mValue = value;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Only the value can change; the label is fixed at construction.
	 */
	public void setValue(int value) {
		mValue = value;
	}
}
