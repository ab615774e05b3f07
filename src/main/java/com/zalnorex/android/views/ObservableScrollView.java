/*
 * Extends ScrollView with one optional listener that hears of each scroll position change. The
 * listener gets the view itself, so it reads whatever offsets it needs from it.
 */
package com.zalnorex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to the listener set on it.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ObservableScrollView scrollView);
    }

    /**
     * Only one listener is held: setting another replaces it, and setting null stops the reports.
     */
    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // The old and new offsets are not passed on; the listener calls getScrollX or
            // getScrollY on the view.
            mOnScrollListener.onScrollChanged(this);
        }
    }
}
