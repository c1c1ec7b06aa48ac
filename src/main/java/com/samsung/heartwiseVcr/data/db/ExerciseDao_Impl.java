/*
 * Stores exercise sessions and their heart-rate samples in two SQLite tables, exercises and
 * hrm_data, through a Room database, and finds the rows that still need syncing. Inserts go
 * through two insertion adapters that replace conflicting rows. Updates and deletes use shared
 * prepared statements: each call acquires the statement, binds arguments in order, runs it inside
 * its own transaction and releases it in a finally block. Reads bind a pooled query, look up
 * column indexes by name once and then copy each cursor row into a model object. The two tables
 * are linked only by the exercise uuid, so removing an exercise and removing its samples are
 * separate calls.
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

import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public method checks first that the database is not inside a suspending transaction, and
 * each write runs in its own transaction, so callers never need to open one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExerciseDao_Impl extends ExerciseDao {
  // Database that every adapter, statement and query here is built on; it also opens and ends the
  // transactions.
  private final RoomDatabase __db;

  // Writes whole Exercise rows with INSERT OR REPLACE; used only by insertExerciseWithoutHrmData,
  // so samples are never written with it.
  private final EntityInsertionAdapter<Exercise> __insertionAdapterOfExercise;

  private final EntityInsertionAdapter<HrmData> __insertionAdapterOfHrmData;

  // The shared statements below are reused across calls, so each user must release what it
  // acquires, and it does so in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateServerCodeAndSyncStatusIf;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllSyncStatuses;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExerciseWithoutHrmData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHrmData;

  public ExerciseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExercise = new EntityInsertionAdapter<Exercise>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key is removed and the new
        // row written, so inserting an exercise again overwrites it rather than failing. The
        // column order fixes the bind indexes 1 to 18 below.
        return "INSERT OR REPLACE INTO `exercises` (`exercise_type`,`uuid`,`timezone`,`sync_status`,`server_code`,`start_time`,`end_time`,`cool_down_start_time`,`rpe`,`symptoms`,`activity_type`,`start_step`,`stop_step`,`distance`,`calories`,`has_interrupt`,`time_in_target`,`peak_hr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Exercise value) {
        // The type enum is stored as an integer code; the read methods turn it back with
        // ExerciseType.fromValue.
        stmt.bindLong(1, ExerciseType.fromEnum(value.getType()));
        // bindString cannot take null, so a missing uuid is bound as SQL NULL explicitly; the
        // timezone and the other nullable text columns follow the same pattern.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getTimezone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimezone());
        }
        // The sync status enum is stored as its integer code, the same code the update and query
        // methods bind.
        stmt.bindLong(4, SyncStatus.fromEnum(value.getSyncStatus()));
        stmt.bindLong(5, value.getServerCode());
        stmt.bindLong(6, value.getStartTime());
        stmt.bindLong(7, value.getEndTime());
        stmt.bindLong(8, value.getCoolDownStartTime());
        stmt.bindLong(9, value.getRpe());
        stmt.bindLong(10, value.getSymptoms());
        stmt.bindLong(11, value.getActivityType());
        stmt.bindLong(12, value.getStartStep());
        stmt.bindLong(13, value.getStopStep());
        // Distance and calories are the only values bound as doubles; every other column is bound
        // as an integer.
        stmt.bindDouble(14, value.getDistance());
        stmt.bindDouble(15, value.getCalories());
        stmt.bindLong(16, value.getHasInterrupt());
        stmt.bindLong(17, value.getTimeInTarget());
        stmt.bindLong(18, value.getPeakHr());
      }
    };
    this.__insertionAdapterOfHrmData = new EntityInsertionAdapter<HrmData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // One row per heart-rate sample, tied to its exercise only through exercise_uuid; a
        // clashing row is replaced.
        return "INSERT OR REPLACE INTO `hrm_data` (`timestamp`,`exercise_uuid`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final HrmData value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getExerciseUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExerciseUuid());
        }
        stmt.bindLong(3, value.getValue());
      }
    };
    this.__preparedStmtOfUpdateServerCodeAndSyncStatusIf = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The server_code != ? guard makes the update conditional: a row already holding the new
        // code is left as it is and not counted. For example, with newServerCode 200, a row at 0
        // is updated and counted as 1, while a row already at 200 gives 0.
        final String _query = "UPDATE exercises SET server_code = ?, sync_status = ? WHERE uuid = ? AND server_code != ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the sync status of the rows with the given uuid and leaves server_code
        // unchanged.
        final String _query = "UPDATE exercises SET sync_status = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllSyncStatuses = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every exercise row gets the same status.
        final String _query = "UPDATE exercises SET sync_status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExerciseWithoutHrmData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes only the exercise row; any hrm_data rows with the same uuid stay until
        // deleteHrmData is called for that uuid.
        final String _query = "DELETE FROM exercises WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHrmData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every sample stored for one exercise uuid and leaves the exercise row in place.
        final String _query = "DELETE FROM hrm_data WHERE exercise_uuid = ?";
        return _query;
      }
    };
  }

  // No type converters are needed because the enum fields are converted by hand with fromEnum and
  // fromValue.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertExerciseWithoutHrmData(final Exercise exercise) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfExercise.insertAndReturnId(exercise);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertHrmData(final List<HrmData> hrmData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All samples go in inside one transaction, so if one insert throws, none of the batch is
      // committed. The returned array holds one row id per list element, in list order.
      final long[] _result = __insertionAdapterOfHrmData.insertAndReturnIdsArray(hrmData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateServerCodeAndSyncStatusIf(final String uuid, final int newServerCode,
      final SyncStatus newSyncStatus) {
    __db.assertNotSuspendingTransaction();
    // Four parameters are bound in query order; parameter 4 repeats newServerCode so that the
    // WHERE guard compares against the value being written.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerCodeAndSyncStatusIf.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newServerCode);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(newSyncStatus));
    _argIndex = 3;
    // With a null uuid the condition uuid = NULL is never true in SQL, so no row is updated and 0
    // is returned.
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, newServerCode);
    __db.beginTransaction();
    try {
      // The result is the number of rows changed, which callers can use to tell whether anything
      // matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // The transaction is ended and the statement released even if the update throws, so the
      // shared statement can be acquired again.
      __db.endTransaction();
      __preparedStmtOfUpdateServerCodeAndSyncStatusIf.release(_stmt);
    }
  }

  @Override
  public int updateSyncStatus(final String uuid, final SyncStatus newSyncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(newSyncStatus));
    _argIndex = 2;
    // A null uuid matches no row, so the method returns 0.
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  @Override
  public int updateAllSyncStatuses(final SyncStatus newSyncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllSyncStatuses.acquire();
    int _argIndex = 1;
    // The only parameter is the new status code; the return value is the number of exercise rows,
    // which is every row in the table.
    _stmt.bindLong(_argIndex, SyncStatus.fromEnum(newSyncStatus));
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllSyncStatuses.release(_stmt);
    }
  }

  @Override
  public int deleteExerciseWithoutHrmData(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExerciseWithoutHrmData.acquire();
    int _argIndex = 1;
    // A null uuid binds NULL, which matches no row, so nothing is deleted and 0 is returned.
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExerciseWithoutHrmData.release(_stmt);
    }
  }

  @Override
  public int deleteHrmData(final String exerciseUuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHrmData.acquire();
    int _argIndex = 1;
    // Same null rule as above: NULL never equals exercise_uuid, so no samples are deleted.
    if (exerciseUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, exerciseUuid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHrmData.release(_stmt);
    }
  }

  @Override
  public int getCountOfExercisesByUuid(final String uuid) {
    // COUNT(*) always yields exactly one row, so LIMIT 1 does not cap the count; the result is how
    // many exercise rows share the uuid, 0 if none.
    final String _sql = "SELECT COUNT(*) from exercises WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback of 0 applies only if the cursor has no rows; with COUNT(*) the first row is
      // always there.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether reading succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HrmData> getHrmDataByUuid(final String exerciseUuid) {
    // No ORDER BY, so the samples come back in whatever order SQLite returns them, not sorted by
    // timestamp.
    final String _sql = "SELECT * FROM hrm_data WHERE exercise_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (exerciseUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exerciseUuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of silently reading the wrong one.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfExerciseUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_uuid");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // The list is sized from the row count, so an exercise with no samples gives an empty list,
      // never null.
      final List<HrmData> _result = new ArrayList<HrmData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HrmData _item;
        _item = new HrmData();
        final int _tmpTimestamp;
        // The timestamp is read with getInt even though it is written with bindLong.
        _tmpTimestamp = _cursor.getInt(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpExerciseUuid;
        if (_cursor.isNull(_cursorIndexOfExerciseUuid)) {
          _tmpExerciseUuid = null;
        } else {
          _tmpExerciseUuid = _cursor.getString(_cursorIndexOfExerciseUuid);
        }
        _item.setExerciseUuid(_tmpExerciseUuid);
        final short _tmpValue;
        // The heart-rate value is read as a short, matching the short the HrmData setter takes.
        _tmpValue = _cursor.getShort(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Exercise> getAllToBeSyncedToServer(final int serverCode) {
    // Returns every exercise whose server_code differs from the given code. For example, passing
    // 200 returns rows holding 0 or 500 and skips rows holding 200;
    // updateServerCodeAndSyncStatusIf with the same code later takes a row out of this set.
    final String _sql = "SELECT * FROM exercises WHERE server_code != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by column name, so the mapping still works if the column order in the table
      // differs from the insert order.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_type");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "server_code");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfCoolDownStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cool_down_start_time");
      final int _cursorIndexOfRpe = CursorUtil.getColumnIndexOrThrow(_cursor, "rpe");
      final int _cursorIndexOfSymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "symptoms");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfStartStep = CursorUtil.getColumnIndexOrThrow(_cursor, "start_step");
      final int _cursorIndexOfStopStep = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_step");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
      final int _cursorIndexOfHasInterrupt = CursorUtil.getColumnIndexOrThrow(_cursor, "has_interrupt");
      final int _cursorIndexOfTimeInTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "time_in_target");
      final int _cursorIndexOfPeakHr = CursorUtil.getColumnIndexOrThrow(_cursor, "peak_hr");
      final List<Exercise> _result = new ArrayList<Exercise>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Exercise _item;
        final ExerciseType _tmpType;
        // The type is needed to construct the Exercise, so it is read first; every other field is
        // then set through setters.
        _tmpType = ExerciseType.fromValue(_cursor.getInt(_cursorIndexOfType));
        _item = new Exercise(_tmpType);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final String _tmpTimezone;
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _item.setTimezone(_tmpTimezone);
        final SyncStatus _tmpSyncStatus;
        // Converts the stored integer code back to the enum, reversing the SyncStatus.fromEnum
        // used when writing.
        _tmpSyncStatus = SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setSyncStatus(_tmpSyncStatus);
        final int _tmpServerCode;
        _tmpServerCode = _cursor.getInt(_cursorIndexOfServerCode);
        _item.setServerCode(_tmpServerCode);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpCoolDownStartTime;
        _tmpCoolDownStartTime = _cursor.getLong(_cursorIndexOfCoolDownStartTime);
        _item.setCoolDownStartTime(_tmpCoolDownStartTime);
        final short _tmpRpe;
        // RPE, has_interrupt and peak_hr are narrowed to short when read, matching the setter
        // types.
        _tmpRpe = _cursor.getShort(_cursorIndexOfRpe);
        _item.setRpe(_tmpRpe);
        final int _tmpSymptoms;
        _tmpSymptoms = _cursor.getInt(_cursorIndexOfSymptoms);
        _item.setSymptoms(_tmpSymptoms);
        final int _tmpActivityType;
        _tmpActivityType = _cursor.getInt(_cursorIndexOfActivityType);
        _item.setActivityType(_tmpActivityType);
        final int _tmpStartStep;
        _tmpStartStep = _cursor.getInt(_cursorIndexOfStartStep);
        _item.setStartStep(_tmpStartStep);
        final int _tmpStopStep;
        _tmpStopStep = _cursor.getInt(_cursorIndexOfStopStep);
        _item.setStopStep(_tmpStopStep);
        final double _tmpDistance;
        // Distance and calories are read back as doubles, as they were bound.
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        _item.setCalories(_tmpCalories);
        final short _tmpHasInterrupt;
        _tmpHasInterrupt = _cursor.getShort(_cursorIndexOfHasInterrupt);
        _item.setHasInterrupt(_tmpHasInterrupt);
        final int _tmpTimeInTarget;
        _tmpTimeInTarget = _cursor.getInt(_cursorIndexOfTimeInTarget);
        _item.setTimeInTarget(_tmpTimeInTarget);
        final short _tmpPeakHr;
        _tmpPeakHr = _cursor.getShort(_cursorIndexOfPeakHr);
        _item.setPeakHr(_tmpPeakHr);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Exercise> getAllToBeSyncedToWatch(final SyncStatus syncStatus) {
    // Returns every exercise whose sync_status differs from the given status. For example, passing
    // a status selects all rows still holding any other status, and updateSyncStatus or
    // updateAllSyncStatuses with that status removes them from the result.
    final String _sql = "SELECT * FROM exercises WHERE sync_status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, SyncStatus.fromEnum(syncStatus));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_type");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "server_code");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfCoolDownStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cool_down_start_time");
      final int _cursorIndexOfRpe = CursorUtil.getColumnIndexOrThrow(_cursor, "rpe");
      final int _cursorIndexOfSymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "symptoms");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_type");
      final int _cursorIndexOfStartStep = CursorUtil.getColumnIndexOrThrow(_cursor, "start_step");
      final int _cursorIndexOfStopStep = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_step");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
      final int _cursorIndexOfHasInterrupt = CursorUtil.getColumnIndexOrThrow(_cursor, "has_interrupt");
      final int _cursorIndexOfTimeInTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "time_in_target");
      final int _cursorIndexOfPeakHr = CursorUtil.getColumnIndexOrThrow(_cursor, "peak_hr");
      // The rows are mapped exactly as in getAllToBeSyncedToServer, so a change to the Exercise
      // columns must be made in both loops and in the insert binding.
      final List<Exercise> _result = new ArrayList<Exercise>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Exercise _item;
        final ExerciseType _tmpType;
        _tmpType = ExerciseType.fromValue(_cursor.getInt(_cursorIndexOfType));
        _item = new Exercise(_tmpType);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final String _tmpTimezone;
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _item.setTimezone(_tmpTimezone);
        final SyncStatus _tmpSyncStatus;
        _tmpSyncStatus = SyncStatus.fromValue(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setSyncStatus(_tmpSyncStatus);
        final int _tmpServerCode;
        _tmpServerCode = _cursor.getInt(_cursorIndexOfServerCode);
        _item.setServerCode(_tmpServerCode);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpCoolDownStartTime;
        _tmpCoolDownStartTime = _cursor.getLong(_cursorIndexOfCoolDownStartTime);
        _item.setCoolDownStartTime(_tmpCoolDownStartTime);
        final short _tmpRpe;
        _tmpRpe = _cursor.getShort(_cursorIndexOfRpe);
        _item.setRpe(_tmpRpe);
        final int _tmpSymptoms;
        _tmpSymptoms = _cursor.getInt(_cursorIndexOfSymptoms);
        _item.setSymptoms(_tmpSymptoms);
        final int _tmpActivityType;
        _tmpActivityType = _cursor.getInt(_cursorIndexOfActivityType);
        _item.setActivityType(_tmpActivityType);
        final int _tmpStartStep;
        _tmpStartStep = _cursor.getInt(_cursorIndexOfStartStep);
        _item.setStartStep(_tmpStartStep);
        final int _tmpStopStep;
        _tmpStopStep = _cursor.getInt(_cursorIndexOfStopStep);
        _item.setStopStep(_tmpStopStep);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        _item.setCalories(_tmpCalories);
        final short _tmpHasInterrupt;
        _tmpHasInterrupt = _cursor.getShort(_cursorIndexOfHasInterrupt);
        _item.setHasInterrupt(_tmpHasInterrupt);
        final int _tmpTimeInTarget;
        _tmpTimeInTarget = _cursor.getInt(_cursorIndexOfTimeInTarget);
        _item.setTimeInTarget(_tmpTimeInTarget);
        final short _tmpPeakHr;
        _tmpPeakHr = _cursor.getShort(_cursorIndexOfPeakHr);
        _item.setPeakHr(_tmpPeakHr);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
