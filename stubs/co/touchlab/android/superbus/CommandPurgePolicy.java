// Stand-in for the Superbus command bus library: the policy for dropping failed commands.
package co.touchlab.android.superbus;

/**
 * Decides when stored commands are dropped; the synchronous bus never consults it.
 */
public interface CommandPurgePolicy {
}
