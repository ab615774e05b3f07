package com.zalnorex.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that keeps a horizontal drag to itself when it sits inside other scrolling views
 * (the job details pager and its scroll view). Parents may not intercept from the touch down on;
 * once the drag turns out to be mostly vertical they may again, so the scroll view still scrolls.
 */
public class FocusableViewPager extends ViewPager {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public FocusableViewPager(Context context) {
        this(context, null);
    }

    public FocusableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled to the screen density; vertical movement below it never hands the drag back.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claims the gesture from the first touch, so a parent cannot take an early
                // horizontal move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // E.g. with a slop of 16, moving 30 down and 10 across hands back; a mostly
                // horizontal drag stays with the pager.
                if (dy > mTouchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
