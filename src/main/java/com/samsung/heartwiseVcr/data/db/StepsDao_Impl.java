/*
 * Stores step counts per timestamp in the steps table, with each row's sync status and server
 * code, and reads them back. Writes go through one insertion adapter and four shared statements
 * built once in the constructor, each run in its own transaction that commits only when the
 * statement finishes. Reads build a pooled query and either sum the counts or hand the query to
 * query, which maps each row to a Steps object. The sync fields are read by getAllUnsyncedBefore
 * and changed over a timestamp range by updateSyncStatus and updateStepsServerCodeAndSyncStatusIf.
 */
package com.samsung.heartwiseVcr.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps rows are keyed by their timestamp, in epoch seconds. Ranges are [startTime, endTime]
 * with both ends included, as callers pass the last second of a range as its end.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StepsDao_Impl extends StepsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Steps> __insertionAdapterOfSteps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStepCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStepsServerCodeAndSyncStatusIf;

  public StepsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSteps = new EntityInsertionAdapter<Steps>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A timestamp already stored is left as it is and the insert returns -1. Counts of known
        // timestamps are changed through updateStepCount.
        return "INSERT OR IGNORE INTO `steps` (`timestamp`,`step_count`,`timezone`,`sync_status`,`server_code`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Steps value) {
        // Timestamp, count and server code are bound as plain integers, so only timezone needs a
        // null check.
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getStepCount());
        if (value.getTimezone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimezone());
        }
        // The enum is stored in its integer form and query turns it back with
        // SyncStatus.fromValue, so the two mappings must stay matched.
        stmt.bindLong(4, SyncStatus.fromEnum(value.getSyncStatus()));
        stmt.bindLong(5, value.getServerCode());
      }
    };
    this.__preparedStmtOfUpdateStepCount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE steps SET step_count = ? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM steps";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE steps SET sync_status = ? WHERE timestamp BETWEEN ? AND ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStepsServerCodeAndSyncStatusIf = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The server code is bound twice. Rows that already carry it are left alone, as for
        // exercises.
        final String _query = "UPDATE steps SET server_code = ?, sync_status = ? WHERE timestamp BETWEEN ? AND ? AND server_code != ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Steps steps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id is the timestamp, since timestamp is the table's integer primary key.
      final long _result = __insertionAdapterOfSteps.insertAndReturnId(steps);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateStepCount(final int timestamp, final int stepCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStepCount.acquire();
    int _argIndex = 1;
    // Placeholders follow the SQL text, count first and timestamp second, which is the reverse of
    // the parameter order.
    _stmt.bindLong(_argIndex, stepCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // A timestamp with no row updates nothing and returns 0; no row is created.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStepCount.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the count of deleted rows is dropped, since the method returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int updateSyncStatus(final int startTime, final int endTime, final SyncStatus syncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    _argIndex = 2;
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, endTime);
    __db.beginTransaction();
    try {
      // The count includes every row in range, even rows whose status already equals syncStatus.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  /**
   * Callers pass (startTime, endTime, serverCode, syncStatus) in the declared positions.
   */
  @Override
  public int updateStepsServerCodeAndSyncStatusIf(final int startTime, final int endTime,
      final int serverCode, final SyncStatus syncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStepsServerCodeAndSyncStatusIf.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverCode);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    _argIndex = 3;
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, endTime);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, serverCode);
    __db.beginTransaction();
    try {
      // Rows already holding serverCode are not counted: with three rows in range and one of them
      // already carrying the code, the result is 2.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStepsServerCodeAndSyncStatusIf.release(_stmt);
    }
  }

  /**
   * Rows before the given time that the server has not accepted yet, that is whose server code
   * is not SYNCED_WITH_SERVER (200), oldest first.
   */
  @Override
  public List<Steps> getAllUnsyncedBefore(final int time) {
    final String _sql = "SELECT * FROM steps WHERE timestamp < ? AND server_code != ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Strictly before time, unlike the inclusive ranges: a row at exactly time is left out.
    _statement.bindLong(_argIndex, time);
    _argIndex = 2;
    // The filter is on server_code, not sync_status, so a row's local status does not decide
    // whether it is returned.
    _statement.bindLong(_argIndex, BleSyncStatus.SYNCED_WITH_SERVER.getValue());
    return query(_statement);
  }

  @Override
  public Steps getSteps(final int timestamp) {
    final String _sql = "SELECT * FROM steps WHERE timestamp = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final List<Steps> _rows = query(_statement);
    // At most one row matches, since timestamp is the key; no row gives null.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public List<Steps> getAll() {
    // Oldest first, the same order as the unsynced rows.
    final String _sql = "SELECT * FROM steps ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public int getStepsSum(final int startTime, final int endTime) {
    // SUM over no rows is NULL, which getInt reads as 0.
    final String _sql = "SELECT SUM(step_count) FROM steps WHERE timestamp BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a SELECT * over steps and releases the statement.
   */
  private List<Steps> query(@NonNull final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by name and getColumnIndexOrThrow throws if the column is absent,
      // so every caller must select all five columns, as the SELECT * queries do.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "server_code");
      // Sized to the row count up front; the loop adds one Steps per row in cursor order, which
      // keeps the ORDER BY of the caller's SQL.
      final List<Steps> _result = new ArrayList<Steps>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Steps _item;
        _item = new Steps();
        _item.setTimestamp(_cursor.getInt(_cursorIndexOfTimestamp));
        _item.setStepCount(_cursor.getInt(_cursorIndexOfStepCount));
        final String _tmpTimezone;
        // A stored NULL timezone stays null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _item.setTimezone(_tmpTimezone);
        _item.setSyncStatus(SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus)));
        _item.setServerCode(_cursor.getInt(_cursorIndexOfServerCode));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing here means callers must not touch the statement after query returns,
      // since it goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
