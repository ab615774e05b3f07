// Stand-in for the Superbus command bus library: supplies the database commands are stored in.
package co.touchlab.android.superbus.provider.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Supplies the database the bus stores its commands in.
 */
public interface SQLiteDatabaseFactory {

    SQLiteDatabase getDatabase();
}
