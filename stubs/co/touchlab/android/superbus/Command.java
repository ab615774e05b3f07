// Stand-in for the Superbus command bus library: a unit of work that BusHelper runs.
package co.touchlab.android.superbus;

import android.content.Context;

/**
 * A unit of work run by BusHelper.
 */
public abstract class Command {

    /**
     * Does the work; a thrown exception means the command did not succeed.
     */
    public abstract void callCommand(Context context) throws TransientException, PermanentException;

    /**
     * True when the other command would do the same work as this one.
     */
    public abstract boolean same(Command command);

    /**
     * A short description for logs.
     */
    public abstract String logSummary();

    /**
     * Called after callCommand returned without throwing. Does nothing by default.
     */
    public void onSuccess(Context context) {
    }
}
