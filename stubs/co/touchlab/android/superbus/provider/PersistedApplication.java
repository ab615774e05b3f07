// Stand-in for the Superbus command bus library: the application that configures the bus.
package co.touchlab.android.superbus.provider;

import co.touchlab.android.superbus.CommandPurgePolicy;
import co.touchlab.android.superbus.ForegroundNotificationManager;
import co.touchlab.android.superbus.SuperbusEventListener;
import co.touchlab.android.superbus.log.BusLog;

/**
 * Implemented by the Application to supply the bus's parts.
 */
public interface PersistedApplication {

    PersistenceProvider getProvider();

    BusLog getLog();

    SuperbusEventListener getEventListener();

    CommandPurgePolicy getCommandPurgePolicy();

    ForegroundNotificationManager getForegroundNotificationManager();
}
