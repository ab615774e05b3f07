// Stand-in for the Superbus command bus library: a failure that is not worth retrying.
package co.touchlab.android.superbus;

/**
 * A command failure that would fail again if retried.
 */
public class PermanentException extends Exception {

    public PermanentException() {
    }

    public PermanentException(String message) {
        super(message);
    }

    public PermanentException(String message, Throwable cause) {
        super(message, cause);
    }
}
