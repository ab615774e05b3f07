package com.zalnorex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Based on the existing Progress Dialog class, this provides a dialog
 * with methods to:
 * 
 * 1. Display a notification with a message
 * 2. Cancel the dialog no matter if it's showing or if it's
 * been disposed of.
 * 
 *
 */
public class TimedProgressDialog extends ProgressDialog {

    /**
     * Simply instantiates a dialog object
     * 
     * @param context the android context
     */
    public TimedProgressDialog(Context context) {
        super(context);
    }

    /**
     * Displays the progress dialog as well as sets a timer on its
     * cancellation and show method calls
     * 
     * @param timeOut how long in milliseconds until the progress dialog
     * auto-cancels
     * @param message the message to show in the toast on timeout
     */
    public void showAndDismissIfStillShowingAfter(long timeOut, String message) {
        // Set response timer
        super.show();
        // The timer starts only after show, so it measures from when the dialog appeared.
        timerDelayRemoveDialog(timeOut, message);
    }

    /**
     * Starts a timer and terminates the progress bar if it's still there
     * 
     * @param time the time in milliseconds
     * @param message the message to show in the toast
     */
    public void timerDelayRemoveDialog(long time, final String message) {
        // The Handler binds to the calling thread's Looper, so this must be called from a Looper
        // thread, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If the dialog was dismissed before the delay ran out, nothing happens and no
                // toast appears.
                if (isShowing()) {

                    // Any exception while dismissing or toasting is swallowed, for example when
                    // the window is already gone.
                    try {
                        dismiss();
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        }, time);
    }

    /**
     * Dismisses the progress dialog and catches the resulting
     * exception.
     */
    @Override
    public void dismiss() {

        try {
            // Dismissing after the attached window has been detached can throw
            // IllegalArgumentException. It is ignored so that cancelling is always allowed.
            super.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }
}
