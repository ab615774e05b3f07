// Stand-in for the Superbus command bus library: storage for pending commands.
package co.touchlab.android.superbus.provider;

/**
 * Stores pending commands; the synchronous bus keeps none.
 */
public interface PersistenceProvider {
}
