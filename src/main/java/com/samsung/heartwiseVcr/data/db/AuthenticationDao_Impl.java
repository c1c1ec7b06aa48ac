/*
 * Stores and reads Authentication rows in the authentications table through Room. The constructor
 * builds two adapters over the shared RoomDatabase: one for insert-or-replace and one that deletes
 * by trial_id. Each write method runs its adapter inside its own transaction. The read methods run
 * SELECT queries and copy each cursor row, column by column, into a new Authentication. They
 * always close the cursor and release the pooled query in a finally block. Strings map to TEXT or
 * NULL, and the authenticated flag is stored as 1 or 0.
 */
package com.samsung.heartwiseVcr.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.model.Authentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthenticationDao_Impl extends AuthenticationDao {
  // Every statement in this class runs against this database, including the adapters' transactions
  // and the queries.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Authentication> __insertionAdapterOfAuthentication;

  private final EntityDeletionOrUpdateAdapter<Authentication> __deletionAdapterOfAuthentication;

  public AuthenticationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthentication = new EntityInsertionAdapter<Authentication>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a unique key instead of rejecting the
        // insert, which is what makes insertOrUpdate an upsert.
        return "INSERT OR REPLACE INTO `authentications` (`trial_id`,`access_token`,`authenticated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Authentication value) {
        // Placeholders are positional: 1 is trial_id, 2 is access_token and 3 is authenticated,
        // matching the column list in createQuery. Reordering either side would write values into
        // the wrong columns.
        if (value.getTrialId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrialId());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccessToken());
        }
        final int _tmp;
        // SQLite has no boolean type, so true binds as 1 and false as 0. The readers below treat
        // any nonzero value as true.
        _tmp = value.isAuthenticated() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfAuthentication = new EntityDeletionOrUpdateAdapter<Authentication>(__db) {
      @Override
      public String createQuery() {
        // Only trial_id is bound, so the row with that trial_id is removed whatever token or flag
        // the passed object holds.
        return "DELETE FROM `authentications` WHERE `trial_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Authentication value) {
        if (value.getTrialId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTrialId());
        }
      }
    };
  }

  @Override
  public long insertOrUpdate(final Authentication authentication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. If the insert throws,
      // setTransactionSuccessful is skipped, and endTransaction in the finally block then rolls
      // the transaction back.
      final long _result = __insertionAdapterOfAuthentication.insertAndReturnId(authentication);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Authentication authentication) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted, which is 0 when no stored row has that
      // trial_id.
      _total += __deletionAdapterOfAuthentication.handle(authentication);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Authentication> getAll() {
    final String _sql = "SELECT * FROM authentications";
    // Takes a pooled query object sized for zero bind arguments. The finally block releases it
    // back to the pool, even if reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name, so a missing column throws at once instead of
      // filling the wrong field.
      final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_id");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "authenticated");
      final List<Authentication> _result = new ArrayList<Authentication>(_cursor.getCount());
      // An empty table gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final Authentication _item;
        _item = new Authentication();
        final String _tmpTrialId;
        if (_cursor.isNull(_cursorIndexOfTrialId)) {
          _tmpTrialId = null;
        } else {
          _tmpTrialId = _cursor.getString(_cursorIndexOfTrialId);
        }
        _item.setTrialId(_tmpTrialId);
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        _item.setAccessToken(_tmpAccessToken);
        final boolean _tmpAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAuthenticated);
        _tmpAuthenticated = _tmp != 0;
        _item.setAuthenticated(_tmpAuthenticated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Authentication getByTrialId(final String trialId) {
    final String _sql = "select * FROM authentications WHERE trial_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null trialId binds NULL. In SQL, trial_id = NULL never matches, so such a call finds no
    // row and returns null.
    if (trialId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trialId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "trial_id");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "authenticated");
      final Authentication _result;
      // Only the first matching row is mapped. With no match, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new Authentication();
        final String _tmpTrialId;
        if (_cursor.isNull(_cursorIndexOfTrialId)) {
          _tmpTrialId = null;
        } else {
          _tmpTrialId = _cursor.getString(_cursorIndexOfTrialId);
        }
        _result.setTrialId(_tmpTrialId);
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        _result.setAccessToken(_tmpAccessToken);
        final boolean _tmpAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAuthenticated);
        _tmpAuthenticated = _tmp != 0;
        _result.setAuthenticated(_tmpAuthenticated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because the boolean is converted inline and every other column
  // is a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
