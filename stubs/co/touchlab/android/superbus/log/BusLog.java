// Stand-in for the Superbus command bus library: the bus's log.
package co.touchlab.android.superbus.log;

/**
 * A log for bus messages; the synchronous bus writes to android.util.Log instead.
 */
public interface BusLog {
}
