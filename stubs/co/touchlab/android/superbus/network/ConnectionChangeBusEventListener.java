// Stand-in for the Superbus command bus library: its network-change listener, which has nothing to restart here.
package co.touchlab.android.superbus.network;

import co.touchlab.android.superbus.SuperbusEventListener;

/**
 * Listener for network changes; the synchronous bus has no queue to restart, so it does nothing.
 */
public class ConnectionChangeBusEventListener implements SuperbusEventListener {
}
