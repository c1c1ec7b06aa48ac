/*
 * Stores and reads Reminder rows in the `reminders` table through Room. Writes go through one
 * insertion adapter (INSERT OR REPLACE) and three cached UPDATE statements that change sync status
 * or soft-delete a row. Each write runs in its own transaction, and each cached statement is
 * acquired before that transaction and released after it in a finally block. Reads bind a pooled
 * query, walk a cursor and copy each column into a new Reminder through its setters. SyncStatus is
 * kept as an integer (fromEnum on write, fromValue on read) and is_deleted as 0 or 1.
 */
package com.samsung.heartwiseVcr.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReminderDao_Impl extends ReminderDao {
  private final RoomDatabase db;

  /**
   * Compiles the insert once; its bind() must fill the placeholders in the same column order as
   * the query text.
   */
  private final EntityInsertionAdapter<Reminder> __insertionAdapterOfReminder;

  /**
   * A SharedSQLiteStatement hands out one compiled statement at a time, so callers must re-bind
   * every argument on each acquire.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNotDeletedSyncStatuses;

  private final SharedSQLiteStatement __preparedStmtOfSetIsDeletedAndSyncStatus;

  public ReminderDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict the old row is deleted and replaced instead of failing; the
        // seven placeholders map to bind indexes 1 to 7 below.
        return "INSERT OR REPLACE INTO `reminders` (`id`,`sync_status`,`is_deleted`,`due_time`,`status`,`name`,`due_timezone`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The enum is stored as the long from fromEnum; readers rebuild it with fromValue, so the
        // two mappings must stay inverse.
        stmt.bindLong(2, SyncStatus.fromEnum(value.getSyncStatus()));
        final int _tmp;
        // The boolean becomes 1 or 0; readers treat any non-zero value as deleted.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getDueTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDueTime());
        }
        // Written as a long but read back with getShort in getById and getAllUnsynced.
        stmt.bindLong(5, value.getStatus());
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getDueTimezone() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDueTimezone());
        }
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reminders SET sync_status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotDeletedSyncStatuses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches every row not soft-deleted, whatever its current sync status; rows with
        // is_deleted = 1 keep theirs.
        final String _query = "UPDATE reminders SET sync_status = ? WHERE is_deleted = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetIsDeletedAndSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays in the table with its flag set, so
        // updateNotDeletedSyncStatuses then skips it while getById still returns it.
        final String _query = "UPDATE reminders SET is_deleted = 1, sync_status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOrUpdate(final Reminder reminder) {
    // Room check that this blocking call is not made inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. If this throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfReminder.insertAndReturnId(reminder);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int updateSyncStatus(final String reminderId, final SyncStatus syncStatus) {
    db.assertNotSuspendingTransaction();
    // Binding happens before beginTransaction; release in the finally returns the statement even
    // when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    _stmt.bindLong(1, SyncStatus.fromEnum(syncStatus));
    if (reminderId == null) {
      // SQL `id = NULL` is never true, so a null id updates no rows and the method returns 0.
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, reminderId);
    }
    db.beginTransaction();
    try {
      // Number of rows changed, for example 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  @Override
  public int updateNotDeletedSyncStatuses(final SyncStatus syncStatus) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotDeletedSyncStatuses.acquire();
    _stmt.bindLong(1, SyncStatus.fromEnum(syncStatus));
    db.beginTransaction();
    try {
      // Equals the number of rows with is_deleted = 0 at the time of the update.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdateNotDeletedSyncStatuses.release(_stmt);
    }
  }

  @Override
  public int setIsDeletedAndSyncStatus(final String reminderId, final SyncStatus syncStatus) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetIsDeletedAndSyncStatus.acquire();
    _stmt.bindLong(1, SyncStatus.fromEnum(syncStatus));
    if (reminderId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, reminderId);
    }
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      __preparedStmtOfSetIsDeletedAndSyncStatus.release(_stmt);
    }
  }

  @Override
  public int getCountOfRemindersByUuid(final String reminderId) {
    // COUNT(*) always yields exactly one result row, so LIMIT 1 does not cap the count itself. A
    // missing id gives 0.
    final String _sql = "SELECT COUNT(*) from reminders WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (reminderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reminderId);
    }
    db.assertNotSuspendingTransaction();
    // The false argument reads the cursor directly without copying it; null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      // Falls back to 0 if the cursor is empty, so the method never throws for an empty result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Reminder getById(final String reminderId) {
    final String _sql = "SELECT * FROM reminders WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (reminderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reminderId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Throws if a column is missing from the result, so renaming a column in the table breaks
      // this read at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfDueTime = CursorUtil.getColumnIndexOrThrow(_cursor, "due_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDueTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "due_timezone");
      final Reminder _result;
      // Only the first matching row is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Reminder();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final SyncStatus _tmpSyncStatus;
        // Converts the stored integer back with fromValue, the inverse of the fromEnum used on
        // insert.
        _tmpSyncStatus = SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus));
        _result.setSyncStatus(_tmpSyncStatus);
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp != 0;
        _result.setIsDeleted(_tmpIsDeleted);
        final String _tmpDueTime;
        if (_cursor.isNull(_cursorIndexOfDueTime)) {
          _tmpDueTime = null;
        } else {
          _tmpDueTime = _cursor.getString(_cursorIndexOfDueTime);
        }
        _result.setDueTime(_tmpDueTime);
        final short _tmpStatus;
        _tmpStatus = _cursor.getShort(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpDueTimezone;
        if (_cursor.isNull(_cursorIndexOfDueTimezone)) {
          _tmpDueTimezone = null;
        } else {
          _tmpDueTimezone = _cursor.getString(_cursorIndexOfDueTimezone);
        }
        _result.setDueTimezone(_tmpDueTimezone);
      } else {
        // No match, including a null reminderId, yields null rather than an empty Reminder.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Reminder> getAllUnsynced(final SyncStatus syncStatus) {
    final String _sql = "SELECT * FROM reminders WHERE sync_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfDueTime = CursorUtil.getColumnIndexOrThrow(_cursor, "due_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDueTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "due_timezone");
      // Sized from the row count; when no row matches, the list is returned empty rather than
      // null.
      final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once.
      while(_cursor.moveToNext()) {
        final Reminder _item;
        _item = new Reminder();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final SyncStatus _tmpSyncStatus;
        _tmpSyncStatus = SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setSyncStatus(_tmpSyncStatus);
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp != 0;
        _item.setIsDeleted(_tmpIsDeleted);
        final String _tmpDueTime;
        if (_cursor.isNull(_cursorIndexOfDueTime)) {
          _tmpDueTime = null;
        } else {
          _tmpDueTime = _cursor.getString(_cursorIndexOfDueTime);
        }
        _item.setDueTime(_tmpDueTime);
        final short _tmpStatus;
        _tmpStatus = _cursor.getShort(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpDueTimezone;
        if (_cursor.isNull(_cursorIndexOfDueTimezone)) {
          _tmpDueTimezone = null;
        } else {
          _tmpDueTimezone = _cursor.getString(_cursorIndexOfDueTimezone);
        }
        _item.setDueTimezone(_tmpDueTimezone);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are registered because SyncStatus and the boolean are converted inline
   * above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
