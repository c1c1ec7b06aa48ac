/*
 * Keeps one row per wearable device in the wearables table and reads devices back as Wearable
 * objects. insertOrUpdate binds the fourteen fields through the insertion adapter, and deleteAll
 * clears the table through a shared statement. getAll and getByDeviceId both pass their pooled
 * query to query, which maps each row. The bindString and getString helpers turn Java null into
 * SQL NULL and back for the text columns, while the three boolean fields are stored as integers.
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

import com.samsung.heartwiseVcr.data.model.Wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WearableDao_Impl extends WearableDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Wearable> __insertionAdapterOfWearable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WearableDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWearable = new EntityInsertionAdapter<Wearable>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Saving a device id already stored replaces that row with every field of the new one.
        return "INSERT OR REPLACE INTO `wearables` (`device_id`,`model`,`app_version`,`os_version`,`device_mcc`,`device_mnc`,`activated`,`remote_uuid`,`csc`,`app_id`,`pd`,`passkey`,`transport_id`,`is_recovered`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Wearable value) {
        // Positions follow the column list in createQuery; reordering one without the other writes
        // fields into the wrong columns.
        bindString(stmt, 1, value.getDeviceId());
        bindString(stmt, 2, value.getModel());
        bindString(stmt, 3, value.getAppVersion());
        bindString(stmt, 4, value.getOsVersion());
        bindString(stmt, 5, value.getDeviceMcc());
        bindString(stmt, 6, value.getDeviceMnc());
        // Booleans go in as 1 or 0.
        stmt.bindLong(7, value.isActivated() ? 1 : 0);
        bindString(stmt, 8, value.getRemoteUuid());
        bindString(stmt, 9, value.getCsc());
        bindString(stmt, 10, value.getAppId());
        stmt.bindLong(11, value.getPd() ? 1 : 0);
        bindString(stmt, 12, value.getPasskey());
        bindString(stmt, 13, value.getTransportId());
        stmt.bindLong(14, value.isRecovered() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM wearables";
        return _query;
      }
    };
  }

  @Override
  public long insertOrUpdate(final Wearable wearable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the SQLite row id of the written row, not the device id.
      final long _result = __insertionAdapterOfWearable.insertAndReturnId(wearable);
      // Without this call endTransaction rolls back, so a failed write leaves the stored device
      // unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Wearable> getAll() {
    // There is no ORDER BY, so the list order is whatever SQLite returns and should not be relied
    // on.
    final String _sql = "SELECT * FROM wearables";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public Wearable getByDeviceId(final String deviceId) {
    final String _sql = "SELECT * FROM wearables WHERE device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, which equals nothing in SQL, so getByDeviceId(null) returns
    // null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final List<Wearable> _rows = query(_statement);
    // Only the first row is used; with device id as the replace key there is at most one.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  /**
   * Runs a SELECT * over wearables and releases the statement.
   */
  private List<Wearable> query(@NonNull final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, so both callers rely on SELECT * returning all
      // fourteen columns.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
      final int _cursorIndexOfDeviceMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mcc");
      final int _cursorIndexOfDeviceMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "device_mnc");
      final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
      final int _cursorIndexOfRemoteUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_uuid");
      final int _cursorIndexOfCsc = CursorUtil.getColumnIndexOrThrow(_cursor, "csc");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPd = CursorUtil.getColumnIndexOrThrow(_cursor, "pd");
      final int _cursorIndexOfPasskey = CursorUtil.getColumnIndexOrThrow(_cursor, "passkey");
      final int _cursorIndexOfTransportId = CursorUtil.getColumnIndexOrThrow(_cursor, "transport_id");
      final int _cursorIndexOfIsRecovered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recovered");
      final List<Wearable> _result = new ArrayList<Wearable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Wearable _item;
        _item = new Wearable();
        _item.setDeviceId(getString(_cursor, _cursorIndexOfDeviceId));
        _item.setModel(getString(_cursor, _cursorIndexOfModel));
        _item.setAppVersion(getString(_cursor, _cursorIndexOfAppVersion));
        _item.setOsVersion(getString(_cursor, _cursorIndexOfOsVersion));
        _item.setDeviceMcc(getString(_cursor, _cursorIndexOfDeviceMcc));
        _item.setDeviceMnc(getString(_cursor, _cursorIndexOfDeviceMnc));
        // Any non-zero stored value reads as true, which matches the 1 or 0 written by bind.
        _item.setActivated(_cursor.getInt(_cursorIndexOfActivated) != 0);
        _item.setRemoteUuid(getString(_cursor, _cursorIndexOfRemoteUuid));
        _item.setCsc(getString(_cursor, _cursorIndexOfCsc));
        _item.setAppId(getString(_cursor, _cursorIndexOfAppId));
        _item.setPd(_cursor.getInt(_cursorIndexOfPd) != 0);
        _item.setPasskey(getString(_cursor, _cursorIndexOfPasskey));
        _item.setTransportId(getString(_cursor, _cursorIndexOfTransportId));
        _item.setIsRecovered(_cursor.getInt(_cursorIndexOfIsRecovered) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query to Room's pool, so callers must not reuse it after query
      // returns.
      _statement.release();
    }
  }

  private static void bindString(@NonNull final SupportSQLiteStatement stmt, final int index,
      final String value) {
    // Android's bindString rejects null, so a null string is bound as SQL NULL here for every text
    // column.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static String getString(@NonNull final Cursor cursor, final int index) {
    // isNull is checked first, so a NULL column gives Java null instead of depending on how
    // getString handles NULL.
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
