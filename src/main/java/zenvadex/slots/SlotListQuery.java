/*
 * Runs a prepared Room query against the DAO's database and maps each row to a Slot. call() reads
 * every row and then releases the query, so each instance serves one call.
 */
package zenvadex.slots;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.netflix.nfgsdk.internal.cloudsave.db.Slot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class SlotListQuery implements Callable<List<Slot>> {

    public SlotListQuery(SlotDaoImpl slotDao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = slotDao;
        this.query = roomSQLiteQuery;
    }

    final RoomSQLiteQuery query;
    final SlotDaoImpl dao;

    @Override
    public List<Slot> call() {
        // The cursor is not copied, and no cancellation signal is passed.
        Cursor cursor = DBUtil.query(dao.db, query, false, null);
        try {
            // Column indexes are looked up by name once. A missing column throws before any row is
            // read.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "profile_guid");
            int slotIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "slot_id");
            int contentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int stateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int lastSnapshotIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_snapshot_id");
            int uuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "request_uuid");
            int remoteTimestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "remote_timestamp");
            // The list is sized from the row count, so an empty result gives an empty list.
            ArrayList<Slot> slots = new ArrayList<Slot>(cursor.getCount());
            while (cursor.moveToNext()) {
                // profile_guid and slot_id are read without a null check. The other text columns
                // map SQL NULL to null.
                String guid = cursor.getString(idColumn);
                String slotId = cursor.getString(slotIdColumn);
                String content = cursor.isNull(contentColumn) ? null : cursor.getString(contentColumn);
                int state = cursor.getInt(stateColumn);
                String lastSnapshotId = cursor.isNull(lastSnapshotIdColumn) ? null : cursor.getString(lastSnapshotIdColumn);
                String uuid = cursor.isNull(uuidColumn) ? null : cursor.getString(uuidColumn);
                String remoteTimestamp = cursor.isNull(remoteTimestampColumn) ? null : cursor.getString(remoteTimestampColumn);
                slots.add(new Slot(guid, slotId, content, state, lastSnapshotId, uuid, remoteTimestamp));
            }
            return slots;
        } finally {
            // This runs on success and on any exception, so the cursor is closed and the query
            // released even when a column lookup throws.
            cursor.close();
            query.release();
        }
    }
}
