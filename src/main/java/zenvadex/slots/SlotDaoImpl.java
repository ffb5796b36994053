/*
 * Stores and reads save slots through Room. save writes one slot inside a transaction using a
 * prepared insertion adapter, and getSlots reads every slot of one profile guid.
 */
package zenvadex.slots;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.netflix.nfgsdk.internal.cloudsave.db.Slot;
import com.netflix.nfgsdk.internal.cloudsave.db.SlotDao;

import java.util.List;

/**
 * The Room implementation of {@link SlotDao}.
 */
public final class SlotDaoImpl implements SlotDao {
    final RoomDatabase db;
    private final EntityInsertionAdapter<Slot> insertion;

    public SlotDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertion = new EntityInsertionAdapter<Slot>(db) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes saving a slot whose key already exists overwrite that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `slots` (`profile_guid`,`slot_id`,`content`,`state`,`last_snapshot_id`,"
                        + "`request_uuid`,`remote_timestamp`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Slot slot) {
                // The bind indexes follow the column order of the insert statement above, starting
                // at 1.
                statement.bindString(1, slot.getProfileGuid());
                statement.bindString(2, slot.getSlotId());
                bindNullable(statement, 3, slot.getContent());
                statement.bindLong(4, slot.getState());
                bindNullable(statement, 5, slot.getLastSnapshotId());
                bindNullable(statement, 6, slot.getRequestUuid());
                bindNullable(statement, 7, slot.getRemoteTimestamp());
            }
        };
    }

    /**
     * A null value is bound as SQL NULL, since bindString takes no null.
     */
    private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public List<Slot> getSlots(String profileGuid) {
        // A pooled query with room for one argument, the profile guid.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM slots WHERE profile_guid = ?", 1);
        query.bindString(1, profileGuid);
        // Room rejects this blocking call when it runs inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        return new SlotListQuery(this, query).call();
    }

    @Override
    public void save(Slot slot) {
        db.assertNotSuspendingTransaction();
        // The row is committed only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction in finally rolls the row back.
        db.beginTransaction();
        try {
            insertion.insert(slot);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
