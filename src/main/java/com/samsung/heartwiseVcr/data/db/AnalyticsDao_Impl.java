/*
 * Stores analytics events and the contexts they belong to in two SQLite tables. Each event row
 * holds an integer context id that getAnalyticsContextById resolves. Every write method runs in
 * its own transaction on a reused compiled statement, which is acquired before the write and
 * released afterwards. Reads map cursor rows back to model objects by column name.
 * deleteAllContexts removes only contexts that no event references. Calling deleteAllEvents first
 * therefore leaves every context unreferenced, so the pair of calls in that order empties both
 * tables.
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

import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsContext;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The context columns are named as AnalyticsDao's queries name them, and each holds the model
 * field that AnalyticsStore passes in that position: trialId in accountId,
 * serverPublishedDeviceId in patientId, model in deviceType, appVersion in deviceTypeId,
 * appPkgName in softwareRevision, sdkVersion in appId, osVersion in appVersion, deviceMcc in
 * appOS and deviceMnc in appOSVersion. An event's timestamp is kept in eventTime and its context
 * id in analyticsContextId.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyticsDao_Impl extends AnalyticsDao {
  // Every statement and query runs against this database, and it owns the transactions that each
  // method opens and closes.
  private final RoomDatabase __db;

  // Because the insert is INSERT OR REPLACE, writing an event whose id already exists overwrites
  // the old row instead of failing.
  private final EntityInsertionAdapter<AnalyticsEvent> __insertionAdapterOfAnalyticsEvent;

  // Writes context rows. The id it binds decides whether a new row is created or an existing one
  // is replaced.
  private final EntityInsertionAdapter<AnalyticsContext> __insertionAdapterOfAnalyticsContext;

  // Shared statements are compiled once and reused across calls. Each use pairs acquire with
  // release, so the next caller gets the compiled statement back.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventServerCodeAndSyncStatusIf;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEventSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContexts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;

  // The constructor only prepares the adapters and statement holders. Nothing touches the database
  // file until a method runs.
  public AnalyticsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsEvent = new EntityInsertionAdapter<AnalyticsEvent>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The bind positions 1 to 8 in bind below follow this column list in order. Changing one
        // without the other writes values into the wrong columns.
        return "INSERT OR REPLACE INTO `analytics_events` (`id`,`analyticsContextId`,`category`,`eventTime`,`sessionId`,`fields`,`syncStatus`,`serverCode`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final AnalyticsEvent value) {
        // A null id is bound as NULL. SQLite allows NULL in a TEXT primary key, and NULLs never
        // collide, so each insert with a null id adds a new row rather than replacing one.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The context id is stored as it is. It should name an analytics_context row, or
        // getAnalyticsContextById finds nothing for the event.
        stmt.bindLong(2, value.getContextId());
        if (value.getCategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimestamp());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSessionId());
        }
        // The field list is kept as JSON text. A null list is written as the text "null", which
        // reads back as null.
        final String _tmp;
        _tmp = AnalyticsEvent.AnalyticsFieldTypeConverter.fromArrayList(value.getFields());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // The sync status is stored as an integer code from SyncStatus.fromEnum and turned back
        // into the enum with fromValue when read.
        stmt.bindLong(7, SyncStatus.fromEnum(value.getSyncStatus()));
        stmt.bindLong(8, value.getServerCode());
      }
    };
    this.__insertionAdapterOfAnalyticsContext = new EntityInsertionAdapter<AnalyticsContext>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `analytics_context` (`id`,`accountId`,`patientId`,`deviceType`,`deviceTypeId`,`softwareRevision`,`appId`,`appVersion`,`appOS`,`appOSVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final AnalyticsContext value) {
        // A nonzero id replaces the row that has that id and keeps the id. A zero id gets a fresh
        // one.
        stmt.bindLong(1, value.getId());
        if (value.getTrialId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTrialId());
        }
        if (value.getServerPublishedDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getServerPublishedDeviceId());
        }
        if (value.getModel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModel());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppVersion());
        }
        if (value.getAppPkgName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppPkgName());
        }
        if (value.getSdkVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSdkVersion());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOsVersion());
        }
        if (value.getDeviceMcc() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceMcc());
        }
        if (value.getDeviceMnc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceMnc());
        }
      }
    };
    this.__preparedStmtOfUpdateEventServerCodeAndSyncStatusIf = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE analytics_events SET serverCode = ?, syncStatus = ? WHERE id= ? AND syncStatus != 'SYNCED'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEventSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE analytics_events SET syncStatus = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllContexts = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The left join pairs each context with its events. A context that no event references
        // gets a NULL event side and is deleted. For example, with contexts 1 and 2 and events
        // that reference only 1, just context 2 is removed.
        final String _query = "DELETE FROM analytics_context WHERE id IN (SELECT ctx.id FROM analytics_context ctx LEFT JOIN analytics_events evt ON (ctx.id = evt.analyticsContextId) WHERE evt.analyticsContextId is NULL)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEvents = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every event but leaves the contexts in place. They become unreferenced until
        // deleteAllContexts runs.
        final String _query = "DELETE FROM analytics_events";
        return _query;
      }
    };
  }

  @Override
  public long[] insertEvents(final List<AnalyticsEvent> events) {
    // Fails fast when called from inside a suspending transaction, where a blocking transaction
    // here could not join it.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every event in the batch.
    __db.beginTransaction();
    try {
      // The result holds one SQLite rowid per event in list order, not the event's text id. An
      // empty list gives an empty array.
      final long[] _result = __insertionAdapterOfAnalyticsEvent.insertAndReturnIdsArray(events);
      // Without this mark, endTransaction in the finally block rolls the writes back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrUpdateContext(final AnalyticsContext context) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id is the context id, since id is the table's integer primary key.
      final long _result = __insertionAdapterOfAnalyticsContext.insertAndReturnId(context);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEventServerCodeAndSyncStatusIf(final String eventId, final int serverCode,
      final SyncStatus syncStatus) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is shared. It must be released in the finally block even when the
    // update throws, or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventServerCodeAndSyncStatusIf.acquire();
    int _argIndex = 1;
    // Values are bound in placeholder order: server code, then status code, then event id.
    _stmt.bindLong(_argIndex, serverCode);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    _argIndex = 3;
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which is 0 when no row matches the id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended.
      __preparedStmtOfUpdateEventServerCodeAndSyncStatusIf.release(_stmt);
    }
  }

  @Override
  public int updateEventSyncStatus(final String eventId, final SyncStatus syncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventSyncStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    _argIndex = 2;
    // A null event id binds NULL, and id = NULL matches no row, so the update changes nothing and
    // returns 0.
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEventSyncStatus.release(_stmt);
    }
  }

  @Override
  public void deleteAllContexts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContexts.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is not needed here, so it is dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContexts.release(_stmt);
    }
  }

  @Override
  public void deleteAllEvents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEvents.release(_stmt);
    }
  }

  @Override
  public List<AnalyticsEvent> getUnsyncedAnalyticsEvents(final int serverCode, final int limit, final int offset) {
    // Rows whose serverCode equals the argument or whose eventTime is NULL are skipped. The rest
    // come oldest first by eventTime, compared as text, and LIMIT with OFFSET pages through them.
    // For example, limit 50 and offset 100 return rows 101 to 150 of that order.
    final String _sql = "SELECT * FROM analytics_events WHERE serverCode != ? AND eventTime IS NOT NULL ORDER BY eventTime ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverCode);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread and returns a live cursor that must be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. A missing column throws instead
      // of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContextId = CursorUtil.getColumnIndexOrThrow(_cursor, "analyticsContextId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfFields = CursorUtil.getColumnIndexOrThrow(_cursor, "fields");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "serverCode");
      // The list is sized to the row count so that adding items does not grow it.
      final List<AnalyticsEvent> _result = new ArrayList<AnalyticsEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AnalyticsEvent _item;
        _item = new AnalyticsEvent();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final int _tmpContextId;
        // The context id column is declared NOT NULL, so it is read without a null check.
        _tmpContextId = _cursor.getInt(_cursorIndexOfContextId);
        _item.setContextId(_tmpContextId);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFields);
        }
        // The stored JSON text is turned back into the field list.
        _item.setFields(AnalyticsEvent.AnalyticsFieldTypeConverter.fromString(_tmp));
        final SyncStatus _tmpSyncStatus;
        // The stored integer is mapped back to its SyncStatus.
        _tmpSyncStatus = SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setSyncStatus(_tmpSyncStatus);
        final int _tmpServerCode;
        _tmpServerCode = _cursor.getInt(_cursorIndexOfServerCode);
        _item.setServerCode(_tmpServerCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AnalyticsContext getAnalyticsContext(final String accountId, final String patientId,
      final String deviceType, final String deviceTypeId, final String softwareRevision,
      final String appId, final String appVersion, final String appOS, final String appOSVersion) {
    // Every column is compared with =, so a null argument binds NULL and matches nothing. A
    // context with any null field is therefore never found by this lookup, even if an identical
    // row exists.
    final String _sql = "SELECT * FROM analytics_context WHERE accountId = ? AND patientId = ? AND deviceType = ? AND deviceTypeId = ? AND softwareRevision = ? AND appId = ? AND appVersion = ? AND appOS = ? AND appOSVersion = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
    final String[] _args = {accountId, patientId, deviceType, deviceTypeId, softwareRevision,
        appId, appVersion, appOS, appOSVersion};
    // The arguments are bound in placeholder order, with placeholder numbering starting at 1.
    for (int _argIndex = 1; _argIndex <= _args.length; _argIndex++) {
      final String _arg = _args[_argIndex - 1];
      if (_arg == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _arg);
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AnalyticsContext _result;
      // Only the first matching row is read. The result is null when nothing matches.
      if (_cursor.moveToFirst()) {
        _result = readContext(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AnalyticsContext getAnalyticsContextById(final int contextId) {
    final String _sql = "SELECT * FROM analytics_context WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // An id that no row has gives null.
    _statement.bindLong(_argIndex, contextId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final AnalyticsContext _result;
      if (_cursor.moveToFirst()) {
        _result = readContext(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the context on the cursor's current row.
   */
  private static AnalyticsContext readContext(@NonNull final Cursor _cursor) {
    // Columns are found by name, so the helper works for both context queries whatever the column
    // order.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
    final int _cursorIndexOfServerPublishedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
    final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypeId");
    final int _cursorIndexOfAppPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareRevision");
    final int _cursorIndexOfSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
    final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
    final int _cursorIndexOfDeviceMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "appOS");
    final int _cursorIndexOfDeviceMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "appOSVersion");
    final AnalyticsContext _result = new AnalyticsContext();
    _result.setId(_cursor.getInt(_cursorIndexOfId));
    _result.setTrialId(_cursor.isNull(_cursorIndexOfTrialId) ? null : _cursor.getString(_cursorIndexOfTrialId));
    _result.setServerPublishedDeviceId(_cursor.isNull(_cursorIndexOfServerPublishedDeviceId) ? null : _cursor.getString(_cursorIndexOfServerPublishedDeviceId));
    _result.setModel(_cursor.isNull(_cursorIndexOfModel) ? null : _cursor.getString(_cursorIndexOfModel));
    _result.setAppVersion(_cursor.isNull(_cursorIndexOfAppVersion) ? null : _cursor.getString(_cursorIndexOfAppVersion));
    _result.setAppPkgName(_cursor.isNull(_cursorIndexOfAppPkgName) ? null : _cursor.getString(_cursorIndexOfAppPkgName));
    _result.setSdkVersion(_cursor.isNull(_cursorIndexOfSdkVersion) ? null : _cursor.getString(_cursorIndexOfSdkVersion));
    _result.setOsVersion(_cursor.isNull(_cursorIndexOfOsVersion) ? null : _cursor.getString(_cursorIndexOfOsVersion));
    _result.setDeviceMcc(_cursor.isNull(_cursorIndexOfDeviceMcc) ? null : _cursor.getString(_cursorIndexOfDeviceMcc));
    _result.setDeviceMnc(_cursor.isNull(_cursorIndexOfDeviceMnc) ? null : _cursor.getString(_cursorIndexOfDeviceMnc));
    return _result;
  }

  // The list is empty. The event field list is converted explicitly in bind and in
  // getUnsyncedAnalyticsEvents, so no registered converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
