// Stand-in for the Superbus command bus library: the notification shown while the bus runs.
package co.touchlab.android.superbus;

/**
 * Supplies a foreground notification; the synchronous bus never consults it.
 */
public interface ForegroundNotificationManager {
}
