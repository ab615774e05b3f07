package com.zalnorex.android.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * View helpers shared by the list and pager adapters.
 */
public class ViewUtils {

    /**
     * Grows the area that forwards touches to the view by the given pixels on each side. The work
     * is posted to the parent so the view's bounds are known; it replaces any TouchDelegate the
     * parent already had, so only one child per parent can be expanded this way.
     */
    public static void expandTouchableArea(final View view, final int left, final int top,
            final int right, final int bottom) {
        // The view must already have a parent View, or the cast or the post fails.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect touchArea = new Rect();
                view.getHitRect(touchArea);
                // Rect is in the parent's coordinates; e.g. a 48x48 hit rect grown by 8 on each
                // side becomes 64x64.
                touchArea.left -= left;
                touchArea.top -= top;
                touchArea.right += right;
                touchArea.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(touchArea, view));
            }
        });
    }
}
