// Stand-in for the Superbus command bus library: its command store, unused by the synchronous bus.
package co.touchlab.android.superbus.provider.gson;

import co.touchlab.android.superbus.StorageException;
import co.touchlab.android.superbus.provider.PersistenceProvider;
import co.touchlab.android.superbus.provider.sqlite.SQLiteDatabaseFactory;

/**
 * Keeps the database factory; the synchronous bus stores no commands in it.
 */
public class GsonSqlitePersistenceProvider implements PersistenceProvider {

    private SQLiteDatabaseFactory databaseFactory;

    public GsonSqlitePersistenceProvider(SQLiteDatabaseFactory databaseFactory) throws StorageException {
        this.databaseFactory = databaseFactory;
    }
}
