// Stand-in for the Superbus command bus library: a failure that may pass on a later try.
package co.touchlab.android.superbus;

/**
 * A command failure that may not happen again, such as a network error.
 */
public class TransientException extends Exception {
}
