// Stand-in for the Superbus command bus library: a listener for bus events.
package co.touchlab.android.superbus;

/**
 * Hears bus events; the synchronous bus sends none.
 */
public interface SuperbusEventListener {
}
