// Stand-in for the Superbus command bus library: command storage could not be set up.
package co.touchlab.android.superbus;

/**
 * Thrown when the bus's command storage cannot be created.
 */
public class StorageException extends Exception {
}
