// Stand-in for the Superbus command bus library: the base of commands stored in SQLite.
package co.touchlab.android.superbus.provider.sqlite;

import co.touchlab.android.superbus.Command;

/**
 * Base class for the app's commands; adds nothing to Command.
 */
public abstract class SqliteCommand extends Command {
}
