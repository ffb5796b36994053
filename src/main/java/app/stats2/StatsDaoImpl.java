/*
 * Runs the stats queries against a RoomDatabase. Inserts go through an EntityInsertionAdapter and
 * updates through a statement built once in the constructor. Each write runs in its own
 * transaction, which commits only if the statement finishes. Reads use a pooled RoomSQLiteQuery
 * and a cursor.
 */
package app.stats2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The Room implementation of {@link StatsDao}.
 */
public final class StatsDaoImpl implements StatsDao {
    final RoomDatabase db;
    private final EntityInsertionAdapter<StatsEntry> insertion;
    private final StatsUpdateStatement update;

    public StatsDaoImpl(RoomDatabase db) {
        this.db = db;
        // Bind indexes 1 to 3 follow the column order in the INSERT. Because unique_key is the
        // primary key, inserting a key that already exists overwrites that row: retries 2 replaces
        // retries 1.
        this.insertion = new EntityInsertionAdapter<StatsEntry>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `stats_table` (`unique_key`,`retries`,`first_sync_timestamp`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, StatsEntry entry) {
                statement.bindString(1, entry.getUniqueKey());
                statement.bindLong(2, entry.getRetries());
                statement.bindLong(3, entry.getFirstSyncTimestamp());
            }
        };
        this.update = new StatsUpdateStatement(this, db);
    }

    @Override
    public void insert(StatsEntry entry) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertion.insert(entry);
            // The transaction commits only if insert returns; if it throws, this is skipped and
            // endTransaction rolls the write back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public StatsEntry get(String uniqueKey) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stats_table WHERE unique_key = ?", 1);
        query.bindString(1, uniqueKey);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // With no row for the key, the result is null. At most one row can match, since
            // unique_key is the primary key.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new StatsEntry(
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "unique_key")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "retries")),
                    cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "first_sync_timestamp")));
        } finally {
            // Runs even when a column lookup throws, closing the cursor and giving the query back
            // to Room's pool.
            cursor.close();
            query.release();
        }
    }

    @Override
    public int updateRetries(int retries, long firstSyncTimestamp, String uniqueKey) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = update.acquire();
        statement.bindLong(1, retries);
        statement.bindLong(2, firstSyncTimestamp);
        statement.bindString(3, uniqueKey);
        try {
            db.beginTransaction();
            try {
                // Gives the number of changed rows: 0 when no row has uniqueKey, otherwise 1.
                int rows = statement.executeUpdateDelete();
                db.setTransactionSuccessful();
                return rows;
            } finally {
                db.endTransaction();
            }
        } finally {
            update.release(statement);
        }
    }
}
