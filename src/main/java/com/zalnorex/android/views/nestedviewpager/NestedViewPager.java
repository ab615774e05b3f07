package com.zalnorex.android.views.nestedviewpager;

import android.content.Context;
import android.view.View;

import com.zalnorex.android.views.FocusableViewPager;

/**
 * Pager shown inside a swiping job details page: it takes horizontal drags itself (see
 * FocusableViewPager), and as it is added to a scrolling container without a fixed height, it is
 * as tall as its tallest page.
 */
public class NestedViewPager extends FocusableViewPager {

    public NestedViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass creates the pages, so they can be measured for the second.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A parent that fixes the height has already been obeyed by the first pass. Any other mode
        // would size the pager from the spec alone, not from its pages, so only then is the height
        // worked out here.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its full height. Only pages the first pass
                // created are counted, so the height is the tallest of those.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // For example, pages 300 and 420 tall with padding 8 top and bottom give 436.
            height += getPaddingTop() + getPaddingBottom();
            // The second pass with EXACTLY also lays the pages out at that height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
