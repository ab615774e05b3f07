// Stand-in for the Superbus command bus library: runs commands synchronously.
package co.touchlab.android.superbus;

import android.content.Context;
import android.util.Log;

/**
 * Runs commands on the calling thread.
 */
public class BusHelper {

    private static final String TAG = "Superbus";

    /**
     * Runs the command and, if it returned without throwing, its onSuccess, before returning.
     * A TransientException or PermanentException is logged and the command is dropped; unchecked
     * exceptions propagate to the caller.
     */
    public static void submitCommandSync(Context context, Command command) {
        try {
            command.callCommand(context);
        } catch (TransientException e) {
            // Superbus retries transient failures later; this stub drops them.
            Log.w(TAG, "Transient failure in " + command.logSummary(), e);
            return;
        } catch (PermanentException e) {
            Log.e(TAG, "Permanent failure in " + command.logSummary(), e);
            return;
        }
        command.onSuccess(context);
    }
}
