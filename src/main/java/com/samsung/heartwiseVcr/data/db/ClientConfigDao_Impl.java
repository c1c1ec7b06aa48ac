/*
 * Maps ClientConfig objects to rows of the clientconfigs table through Room. The constructor
 * builds three reusable statements: an insert-or-replace, a delete by primary_key, and an update
 * of sync_status on every row. Each write method runs one of them inside its own transaction,
 * which commits only if the statement finishes without throwing. The two read methods share the
 * same row-to-object mapping: sync_status goes back through SyncStatus.fromValue, the 0/1
 * midnight_reset column back to a boolean, and the support_contacts text back to a list through
 * JsonUtil. Every method first asserts it is not inside a suspending transaction.
 */
package com.samsung.heartwiseVcr.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientConfigDao_Impl extends ClientConfigDao {
    // Database handle that every method uses to open transactions and run queries; the adapters
    // and shared statement below are bound to it.
    private final RoomDatabase __db;

    // Reused for every insertOrUpdate call; because its SQL uses INSERT OR REPLACE, a row whose
    // primary_key already exists is replaced rather than rejected.
    private final EntityInsertionAdapter<ClientConfig> __insertionAdapterOfClientConfig;

    private final EntityDeletionOrUpdateAdapter<ClientConfig> __deletionAdapterOfClientConfig;

    // Single prepared UPDATE, acquired and released around each updateSyncStatus call so the same
    // statement object can be reused.
    private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

    public ClientConfigDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClientConfig = new EntityInsertionAdapter<ClientConfig>(__db) {
            @Override
            public String createQuery(
            ) {
                // Column order here must match the bind indexes 1 to 6 used below.
                return
                        "INSERT OR REPLACE INTO `clientconfigs` (`primary_key`,`sync_status`,`hard_reset_duration`,`midnight_reset`,`unsynced_time`,`support_contacts`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                    ClientConfig value) {
                stmt.bindLong(1, value.getPrimaryKey());
                // SyncStatus is stored as the integer from SyncStatus.fromEnum; getAll and
                // getAllUnsynced reverse it with SyncStatus.fromValue.
                stmt.bindLong(2, SyncStatus.fromEnum(value.getSyncStatus()));
                stmt.bindLong(3, value.getHardResetDurationInDays());
                final int __tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers
                // treat any nonzero value as true.
                __tmp = value.isMidNightReset() ? 1 : 0;
                stmt.bindLong(4, __tmp);
                stmt.bindLong(5, value.getUnsyncedExerciseTimeInHours());
                final String _tmp;
                // The contact list is serialised into one text column, and a null serialisation is
                // bound as SQL NULL instead of being passed to bindString.
                _tmp = JsonUtil.fromStringList(value.getSupportContacts());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
            }
        };
        this.__deletionAdapterOfClientConfig = new EntityDeletionOrUpdateAdapter<ClientConfig>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `clientconfigs` WHERE `primary_key` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ClientConfig value) {
                // Only the primary key is bound, so the delete finds the row by key whatever the
                // object's other fields hold.
                stmt.bindLong(1, value.getPrimaryKey());
            }
        };
        this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause: every row in the table receives the new status.
                final String _query = "UPDATE clientconfigs SET sync_status = ?";
                return _query;
            }
        };
    }

    @Override
    public long insertOrUpdate(final ClientConfig clientConfig) {
        // Fails fast if the calling thread is inside a suspending Room transaction, where this
        // blocking call is not allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfClientConfig.insertAndReturnId(clientConfig);
            // Marking success before endTransaction is what commits; if insertAndReturnId throws,
            // this step is skipped and endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final ClientConfig clientConfig) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows deleted, so the result is 0 when no row has the
            // object's primary key.
            _total +=__deletionAdapterOfClientConfig.handle(clientConfig);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateSyncStatus(final SyncStatus newSyncStatus) {
        __db.assertNotSuspendingTransaction();
        // The acquired statement must be released in the finally block, or the next caller cannot
        // reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, SyncStatus.fromEnum(newSyncStatus));
        __db.beginTransaction();
        try {
            // Because the UPDATE has no filter, the count equals the number of rows in the table,
            // and is 0 on an empty table.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction, whether or not the update threw.
            __preparedStmtOfUpdateSyncStatus.release(_stmt);
        }
    }

    @Override
    public List<ClientConfig> getAll() {
        final String _sql = "SELECT * FROM clientconfigs";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws instead of reading the wrong field.
            final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_key");
            final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfHardResetDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "hard_reset_duration");
            final int _cursorIndexOfMidNightReset = CursorUtil.getColumnIndexOrThrow(_cursor, "midnight_reset");
            final int _cursorIndexOfUnsyncedExerciseTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "unsynced_time");
            final int _cursorIndexOfSupportContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "support_contacts");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<ClientConfig> _result = new ArrayList<ClientConfig>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClientConfig _item;
                final int _tmpPrimaryKey;
                _tmpPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                _item = new ClientConfig();
                _item.setPrimaryKey(_tmpPrimaryKey);
                _item.setSyncStatus(SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus)));
                _item.setHardResetDurationInDays(_cursor.getInt(_cursorIndexOfHardResetDuration));
                _item.setMidNightReset(_cursor.getInt(_cursorIndexOfMidNightReset) != 0);
                _item.setUnsyncedExerciseTimeInHours(_cursor.getInt(_cursorIndexOfUnsyncedExerciseTimeInHours));
                // A NULL column is passed to JsonUtil.fromString as null rather than read as a
                // string.
                _item.setSupportContacts(JsonUtil.fromString(_cursor.isNull(_cursorIndexOfSupportContacts) ? null : _cursor.getString(_cursorIndexOfSupportContacts)));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are both released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ClientConfig> getAllUnsynced(final SyncStatus syncStatus) {
        final String _sql = "SELECT * FROM clientconfigs WHERE sync_status = ?";
        // One argument slot, for the sync_status placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Uses the same fromEnum conversion as insertion, so the filter matches rows written with
        // this status.
        _statement.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_key");
            final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfHardResetDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "hard_reset_duration");
            final int _cursorIndexOfMidNightReset = CursorUtil.getColumnIndexOrThrow(_cursor, "midnight_reset");
            final int _cursorIndexOfUnsyncedExerciseTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "unsynced_time");
            final int _cursorIndexOfSupportContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "support_contacts");
            // Row mapping is identical to getAll, so a column change must be made in both loops.
            final List<ClientConfig> _result = new ArrayList<ClientConfig>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClientConfig _item;
                final int _tmpPrimaryKey;
                _tmpPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                _item = new ClientConfig();
                _item.setPrimaryKey(_tmpPrimaryKey);
                _item.setSyncStatus(SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus)));
                _item.setHardResetDurationInDays(_cursor.getInt(_cursorIndexOfHardResetDuration));
                _item.setMidNightReset(_cursor.getInt(_cursorIndexOfMidNightReset) != 0);
                _item.setUnsyncedExerciseTimeInHours(_cursor.getInt(_cursorIndexOfUnsyncedExerciseTimeInHours));
                _item.setSupportContacts(JsonUtil.fromString(_cursor.isNull(_cursorIndexOfSupportContacts) ? null : _cursor.getString(_cursorIndexOfSupportContacts)));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list; conversions are done inline through SyncStatus and JsonUtil.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
