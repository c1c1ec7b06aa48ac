/*
 * Implements KeyValueDao on a Room database over the key_values table, using an INSERT OR REPLACE
 * insertion adapter, one shared DELETE statement built in the constructor, and a pooled SELECT
 * built per call. Each write runs in its own transaction, which commits only if its statement
 * completes. Each statement goes back to Room once its call ends, so one instance can serve
 * repeated calls.
 */
package com.samsung.heartwiseVcr.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.model.KeyValue;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KeyValueDao_Impl extends KeyValueDao {
  // Database that every statement here is compiled against and whose transactions wrap the two
  // writes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public KeyValueDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writing a key already stored replaces its value.
        return "INSERT OR REPLACE INTO `key_values` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final KeyValue value) {
        // Android's bindString rejects null, so a null key or value is bound as SQL NULL instead.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM key_values WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final KeyValue keyValue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is SQLite's row id for the written row, not the key; a replace deletes the old
      // row and inserts a new one, so the id can differ from the one the key had before.
      final long _result = __insertionAdapterOfKeyValue.insertAndReturnId(keyValue);
      // Without this call endTransaction rolls back, so an exception from the insert leaves the
      // table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // A null key is bound as NULL, and NULL = NULL is not true in SQL, so deleteByKey(null)
    // deletes nothing and returns 0.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, which hands the shared statement back for the
      // next call.
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public String getByKey(final String key) {
    final String _sql = "SELECT `value` FROM key_values WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false reads the cursor directly instead of copying the rows into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // No row for the key gives null, as does a stored NULL value.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool, so it must not be touched after this method returns.
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
