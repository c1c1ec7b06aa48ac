/*
 * Stores Careplan objects in the careplans table through Room and rebuilds them on read. Each
 * Careplan is flattened into one row: its scalar fields, the six columns of its ExerciseGoal and
 * the five minute columns of its MaxExerciseMinutes. SyncStatus is stored as the integer
 * SyncStatus.fromEnum gives and restored with SyncStatus.fromValue. Writes each run inside a
 * transaction on the shared RoomDatabase, while reads close the cursor and release the pooled
 * query in finally. getAll and getAllUnsynced repeat the same row mapping, so a column change must
 * go into the insert binding and into both read loops.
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

import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CareplanDao_Impl extends CareplanDao {
  private final RoomDatabase __db;

  // Reused for every insertOrUpdate call. Its query and its bind method must agree on the column
  // order.
  private final EntityInsertionAdapter<Careplan> __insertionAdapterOfCareplan;

  // Used only for deletion. Its WHERE clause binds trial_id and nothing else.
  private final EntityDeletionOrUpdateAdapter<Careplan> __deletionAdapterOfCareplan;

  // Compiled once and reused by updateSyncStatus. Each acquire must be paired with a release so
  // the next call can reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  public CareplanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCareplan = new EntityInsertionAdapter<Careplan>(__db) {
      @Override
      public String createQuery() {
        // Seventeen columns in a fixed order, with placeholders 1 to 17 bound to match in bind.
        // Adding a column means extending both the column list and the VALUES list and renumbering
        // every binding after it.
        return "INSERT OR REPLACE INTO `careplans` (`trial_id`,`sync_status`,`create_time`,`start_time`,`timezone`,`language`,`days_per_week`,`duration_per_day`,`min_rpe`,`max_rpe`,`min_hr`,`max_hr`,`defaultMins`,`walkingMins`,`joggingMins`,`cyclingMins`,`treadmillMins`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Careplan value) {
        if (value.getTrialId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrialId());
        }
        // sync_status is never bound as NULL: the enum is stored as the integer that fromEnum
        // returns for it.
        stmt.bindLong(2, SyncStatus.fromEnum(value.getSyncStatus()));
        // Both times are bound as plain longs, so a zero time is stored as 0, not NULL.
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getStartTime());
        if (value.getTimezone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimezone());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLanguage());
        }
        // Columns 7 to 12 hold the goal. A present goal binds all six fields, and a null goal
        // binds NULL to each one. That all-NULL pattern is how the read loops tell the two cases
        // apart.
        final Careplan.ExerciseGoal _tmpExerciseGoal = value.getExerciseGoal();
        if (_tmpExerciseGoal != null) {
          stmt.bindLong(7, _tmpExerciseGoal.getDaysPerWeek());
          // duration_per_day takes the value of getDurationPerDayInSeconds, and on read it is
          // handed back to setDurationPerDayInSeconds, so the same unit goes in and out.
          stmt.bindLong(8, _tmpExerciseGoal.getDurationPerDayInSeconds());
          stmt.bindLong(9, _tmpExerciseGoal.getMinRPE());
          stmt.bindLong(10, _tmpExerciseGoal.getMaxRPE());
          stmt.bindLong(11, _tmpExerciseGoal.getMinHR());
          stmt.bindLong(12, _tmpExerciseGoal.getMaxHR());
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        // Columns 13 to 17 follow the same rule as the goal: either all five minute fields or NULL
        // in every column. The fields are read directly rather than through getters.
        final Careplan.MaxExerciseMinutes _tmpMaxExerciseMinutes = value.getMaxExerciseMinutes();
        if (_tmpMaxExerciseMinutes != null) {
          stmt.bindLong(13, _tmpMaxExerciseMinutes.mDefault);
          stmt.bindLong(14, _tmpMaxExerciseMinutes.mWalking);
          stmt.bindLong(15, _tmpMaxExerciseMinutes.mJogging);
          stmt.bindLong(16, _tmpMaxExerciseMinutes.mCycling);
          stmt.bindLong(17, _tmpMaxExerciseMinutes.mTreadmill);
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
      }
    };
    this.__deletionAdapterOfCareplan = new EntityDeletionOrUpdateAdapter<Careplan>(__db) {
      @Override
      public String createQuery() {
        // Matches on trial_id only. Any Careplan carrying the same trial_id deletes the stored
        // row, whatever its other fields hold.
        return "DELETE FROM `careplans` WHERE `trial_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Careplan value) {
        if (value.getTrialId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrialId());
        }
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement has no WHERE clause, so it sets the new status on every row in careplans.
        final String _query = "UPDATE careplans SET sync_status = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOrUpdate(final Careplan careplan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row. If the insert throws, the
      // transaction is rolled back because setTransactionSuccessful is never reached.
      final long _result = __insertionAdapterOfCareplan.insertAndReturnId(careplan);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Careplan careplan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed, which is 0 when no plan has that trial_id.
      _total += __deletionAdapterOfCareplan.handle(careplan);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSyncStatus(final SyncStatus newSyncStatus) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins. It is released
    // only after endTransaction in finally, so it goes back to the pool even when the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    int _argIndex = 1;
    // The new status is bound as the same integer insertOrUpdate stores, so later getAllUnsynced
    // filters compare like with like.
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(newSyncStatus));
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. With no WHERE clause that is every
      // row, so a table holding three plans returns 3.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  @Override
  public List<Careplan> getAll() {
    final String _sql = "SELECT * FROM careplans";
    // Takes a pooled query object with no bind arguments. It is released in finally together with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All seventeen indices are resolved by name before the loop. If the schema lacks any of
      // these columns, the method throws here rather than returning partly filled objects.
      final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfDaysPerWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "days_per_week");
      final int _cursorIndexOfDurationPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_per_day");
      final int _cursorIndexOfMinRPE = CursorUtil.getColumnIndexOrThrow(_cursor, "min_rpe");
      final int _cursorIndexOfMaxRPE = CursorUtil.getColumnIndexOrThrow(_cursor, "max_rpe");
      final int _cursorIndexOfMinHR = CursorUtil.getColumnIndexOrThrow(_cursor, "min_hr");
      final int _cursorIndexOfMaxHR = CursorUtil.getColumnIndexOrThrow(_cursor, "max_hr");
      final int _cursorIndexOfDefaultMins = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultMins");
      final int _cursorIndexOfWalkingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "walkingMins");
      final int _cursorIndexOfJoggingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "joggingMins");
      final int _cursorIndexOfCyclingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "cyclingMins");
      final int _cursorIndexOfTreadmillMins = CursorUtil.getColumnIndexOrThrow(_cursor, "treadmillMins");
      // Sized from the cursor's row count. An empty table yields an empty list, never null.
      final List<Careplan> _result = new ArrayList<Careplan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Careplan.ExerciseGoal _tmpExerciseGoal;
        // The goal is rebuilt only when at least one of its six columns is non-NULL. A plan saved
        // with a null goal has all six columns NULL, so it comes back with a null ExerciseGoal
        // rather than one filled with zeros.
        if (!(_cursor.isNull(_cursorIndexOfDaysPerWeek) && _cursor.isNull(_cursorIndexOfDurationPerDay) && _cursor.isNull(_cursorIndexOfMinRPE) && _cursor.isNull(_cursorIndexOfMaxRPE) && _cursor.isNull(_cursorIndexOfMinHR) && _cursor.isNull(_cursorIndexOfMaxHR))) {
          _tmpExerciseGoal = new Careplan.ExerciseGoal();
          _tmpExerciseGoal.setDaysPerWeek(_cursor.getInt(_cursorIndexOfDaysPerWeek));
          _tmpExerciseGoal.setDurationPerDayInSeconds(_cursor.getInt(_cursorIndexOfDurationPerDay));
          _tmpExerciseGoal.setMinRPE(_cursor.getInt(_cursorIndexOfMinRPE));
          _tmpExerciseGoal.setMaxRPE(_cursor.getInt(_cursorIndexOfMaxRPE));
          _tmpExerciseGoal.setMinHR(_cursor.getInt(_cursorIndexOfMinHR));
          _tmpExerciseGoal.setMaxHR(_cursor.getInt(_cursorIndexOfMaxHR));
        } else {
          _tmpExerciseGoal = null;
        }
        final Careplan.MaxExerciseMinutes _tmpMaxExerciseMinutes;
        // The five minute columns follow the same rule: a null MaxExerciseMinutes is restored only
        // when all five are NULL. Otherwise each column is read with getShort straight into its
        // field.
        if (!(_cursor.isNull(_cursorIndexOfDefaultMins) && _cursor.isNull(_cursorIndexOfWalkingMins) && _cursor.isNull(_cursorIndexOfJoggingMins) && _cursor.isNull(_cursorIndexOfCyclingMins) && _cursor.isNull(_cursorIndexOfTreadmillMins))) {
          _tmpMaxExerciseMinutes = new Careplan.MaxExerciseMinutes();
          _tmpMaxExerciseMinutes.mDefault = _cursor.getShort(_cursorIndexOfDefaultMins);
          _tmpMaxExerciseMinutes.mWalking = _cursor.getShort(_cursorIndexOfWalkingMins);
          _tmpMaxExerciseMinutes.mJogging = _cursor.getShort(_cursorIndexOfJoggingMins);
          _tmpMaxExerciseMinutes.mCycling = _cursor.getShort(_cursorIndexOfCyclingMins);
          _tmpMaxExerciseMinutes.mTreadmill = _cursor.getShort(_cursorIndexOfTreadmillMins);
        } else {
          _tmpMaxExerciseMinutes = null;
        }
        final Careplan _item;
        // The embedded objects are built first and attached after the scalar fields, so each
        // Careplan is complete before it is added to the list.
        _item = new Careplan();
        final String _tmpTrialId;
        if (_cursor.isNull(_cursorIndexOfTrialId)) {
          _tmpTrialId = null;
        } else {
          _tmpTrialId = _cursor.getString(_cursorIndexOfTrialId);
        }
        _item.setTrialId(_tmpTrialId);
        final SyncStatus _tmpSyncStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSyncStatus);
        // fromValue turns the stored integer back into the enum, reversing the fromEnum call used
        // when binding.
        _tmpSyncStatus = SyncStatus.fromValue(_tmp);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpCreateTime;
        // create_time and start_time are read without a NULL check, since insertOrUpdate always
        // binds them as longs.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpTimezone;
        // timezone and language may be NULL, because insertOrUpdate binds NULL for a null string.
        // Such values come back as null rather than as an empty string.
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _item.setTimezone(_tmpTimezone);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item.setLanguage(_tmpLanguage);
        _item.setExerciseGoal(_tmpExerciseGoal);
        _item.setMaxExerciseMinutes(_tmpMaxExerciseMinutes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Careplan> getAllUnsynced(final SyncStatus syncStatus) {
    // Returns only the rows whose sync_status equals the passed status. The comparison uses the
    // integer fromEnum gives, the same form insertOrUpdate and updateSyncStatus store.
    final String _sql = "SELECT * FROM careplans WHERE sync_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is bound before the query runs. Passing the status that updateSyncStatus last
    // wrote matches every row, since that call updates all of them.
    _statement.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfDaysPerWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "days_per_week");
      final int _cursorIndexOfDurationPerDay = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_per_day");
      final int _cursorIndexOfMinRPE = CursorUtil.getColumnIndexOrThrow(_cursor, "min_rpe");
      final int _cursorIndexOfMaxRPE = CursorUtil.getColumnIndexOrThrow(_cursor, "max_rpe");
      final int _cursorIndexOfMinHR = CursorUtil.getColumnIndexOrThrow(_cursor, "min_hr");
      final int _cursorIndexOfMaxHR = CursorUtil.getColumnIndexOrThrow(_cursor, "max_hr");
      final int _cursorIndexOfDefaultMins = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultMins");
      final int _cursorIndexOfWalkingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "walkingMins");
      final int _cursorIndexOfJoggingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "joggingMins");
      final int _cursorIndexOfCyclingMins = CursorUtil.getColumnIndexOrThrow(_cursor, "cyclingMins");
      final int _cursorIndexOfTreadmillMins = CursorUtil.getColumnIndexOrThrow(_cursor, "treadmillMins");
      final List<Careplan> _result = new ArrayList<Careplan>(_cursor.getCount());
      // This loop repeats getAll's row mapping step for step. Any change to the table's columns
      // must be made in both places and in the insert binding.
      while(_cursor.moveToNext()) {
        final Careplan.ExerciseGoal _tmpExerciseGoal;
        if (!(_cursor.isNull(_cursorIndexOfDaysPerWeek) && _cursor.isNull(_cursorIndexOfDurationPerDay) && _cursor.isNull(_cursorIndexOfMinRPE) && _cursor.isNull(_cursorIndexOfMaxRPE) && _cursor.isNull(_cursorIndexOfMinHR) && _cursor.isNull(_cursorIndexOfMaxHR))) {
          _tmpExerciseGoal = new Careplan.ExerciseGoal();
          _tmpExerciseGoal.setDaysPerWeek(_cursor.getInt(_cursorIndexOfDaysPerWeek));
          _tmpExerciseGoal.setDurationPerDayInSeconds(_cursor.getInt(_cursorIndexOfDurationPerDay));
          _tmpExerciseGoal.setMinRPE(_cursor.getInt(_cursorIndexOfMinRPE));
          _tmpExerciseGoal.setMaxRPE(_cursor.getInt(_cursorIndexOfMaxRPE));
          _tmpExerciseGoal.setMinHR(_cursor.getInt(_cursorIndexOfMinHR));
          _tmpExerciseGoal.setMaxHR(_cursor.getInt(_cursorIndexOfMaxHR));
        } else {
          _tmpExerciseGoal = null;
        }
        final Careplan.MaxExerciseMinutes _tmpMaxExerciseMinutes;
        if (!(_cursor.isNull(_cursorIndexOfDefaultMins) && _cursor.isNull(_cursorIndexOfWalkingMins) && _cursor.isNull(_cursorIndexOfJoggingMins) && _cursor.isNull(_cursorIndexOfCyclingMins) && _cursor.isNull(_cursorIndexOfTreadmillMins))) {
          _tmpMaxExerciseMinutes = new Careplan.MaxExerciseMinutes();
          _tmpMaxExerciseMinutes.mDefault = _cursor.getShort(_cursorIndexOfDefaultMins);
          _tmpMaxExerciseMinutes.mWalking = _cursor.getShort(_cursorIndexOfWalkingMins);
          _tmpMaxExerciseMinutes.mJogging = _cursor.getShort(_cursorIndexOfJoggingMins);
          _tmpMaxExerciseMinutes.mCycling = _cursor.getShort(_cursorIndexOfCyclingMins);
          _tmpMaxExerciseMinutes.mTreadmill = _cursor.getShort(_cursorIndexOfTreadmillMins);
        } else {
          _tmpMaxExerciseMinutes = null;
        }
        final Careplan _item;
        _item = new Careplan();
        final String _tmpTrialId;
        if (_cursor.isNull(_cursorIndexOfTrialId)) {
          _tmpTrialId = null;
        } else {
          _tmpTrialId = _cursor.getString(_cursorIndexOfTrialId);
        }
        _item.setTrialId(_tmpTrialId);
        final SyncStatus _tmpSyncStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = SyncStatus.fromValue(_tmp);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpTimezone;
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _item.setTimezone(_tmpTimezone);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item.setLanguage(_tmpLanguage);
        _item.setExerciseGoal(_tmpExerciseGoal);
        _item.setMaxExerciseMinutes(_tmpMaxExerciseMinutes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because SyncStatus is converted through explicit static calls
  // on SyncStatus.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
