package com.zalnorex.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a toast with a hint text when a view is long-pressed.
 */
public class CheatSheet {

    /**
     * Replaces any existing long-click listener on the view. The string is resolved on each press,
     * not at setup.
     */
    static public void setup(final View view, final int textResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(view, view.getContext().getString(textResId));
            }
        });
    }

    /*If the text is non-empty, does all the processing to show the toast*/
    private static boolean showCheatSheet(View view, CharSequence contentDescription) {
        // Returning false leaves the long press unconsumed, so other handling can still run.
        if (TextUtils.isEmpty(contentDescription)) {
            return false;
        }

        //coordinates of the upper left corner of the view relative to the screen.
        int[] origin = new int[2];
        //The visible display frame of the window the view is attached to.
        Rect windowFrame = new Rect();
        //These return results to use later for Toast gravity, thus positioning the toast.
        view.getLocationOnScreen(origin);
        view.getWindowVisibleDisplayFrame(windowFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // The horizontal offset is measured from screen center because of CENTER_HORIZONTAL
        // gravity. A view centered at x=300 on a 1080-pixel screen gives an offset of 300 - 540 =
        // -240.
        final int viewCenterX = origin[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Toast height is estimated as 48dp; at density 2.0 that is 96 pixels.
        final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);

        // A view whose top is within one toast height of the screen top has no room above, so the
        // toast goes below it.
        boolean showBelow = origin[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are relative to the top of the visible display frame
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    origin[1] - windowFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are relative to the top of the visible display frame
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    origin[1] - windowFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }
}
