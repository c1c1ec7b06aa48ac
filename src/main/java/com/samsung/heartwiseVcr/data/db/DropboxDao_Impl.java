/*
 * Stores DropboxElement objects in the dropbox_element table through Room. The constructor
 * prepares three statements: an insert that lets SQLite assign the id when the object's id is 0, a
 * delete by id, and a delete of every row. Each write method runs one of these inside its own
 * transaction. Device details and content are turned into text by the element's two converter
 * objects on the way in, and getDropboxElements turns the text back into objects with the same
 * converters.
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

import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DropboxDao_Impl extends DropboxDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DropboxElement> __insertionAdapterOfDropboxElement;

    // Converters are held as instance fields and used both when binding inserts and when reading
    // rows, so writing and reading share one text format.
    private final DropboxElement.DeviceDetailsConverter __deviceDetailsConverter = new DropboxElement.DeviceDetailsConverter();

    private final DropboxElement.ContentConverter __contentConverter = new DropboxElement.ContentConverter();

    private final EntityDeletionOrUpdateAdapter<DropboxElement> __deletionAdapterOfDropboxElement;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDropboxElements;

    public DropboxDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDropboxElement = new EntityInsertionAdapter<DropboxElement>(__db) {
            @Override
            public String createQuery(
            ) {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the key; a nonzero id
                // is inserted as given, and because of OR ABORT the insert fails if that id
                // already exists.
                return
                        "INSERT OR ABORT INTO `dropbox_element` (`id`,`trialId`,`deviceDetails`,`content`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                    DropboxElement value) {
                stmt.bindLong(1, value.getId());
                // A null trialId is bound as SQL NULL rather than passed to bindString.
                if (value.getTrialId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTrialId());
                }
                final String _tmp;
                // The converter's output may be null, which is stored as NULL and later handed
                // back to DeviceDetailsFromString as null.
                _tmp = __deviceDetailsConverter.stringFromDeviceDetails(value.getDeviceDetails());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1;
                // Content goes through the same null-aware conversion into column 4.
                _tmp_1 = __contentConverter.stringFromContent(value.getContent());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
            }
        };
        this.__deletionAdapterOfDropboxElement = new EntityDeletionOrUpdateAdapter<DropboxElement>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `dropbox_element` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DropboxElement value) {
                // Matches by id alone, so the object's other fields need not equal the stored row.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllDropboxElements = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dropbox_element";
                return _query;
            }
        };
    }

    @Override
    public long insert(final DropboxElement dropboxElement) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid SQLite reports for the new row; a constraint failure throws, skips
            // setTransactionSuccessful and rolls back.
            long _result = __insertionAdapterOfDropboxElement.insertAndReturnId(dropboxElement);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteDropboxElement(final DropboxElement dropboxElement) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Number of rows with this id that were removed, 0 if none.
            _total +=__deletionAdapterOfDropboxElement.handle(dropboxElement);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAllDropboxElements() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDropboxElements.acquire();
        __db.beginTransaction();
        try {
            // Number of rows removed; 0 on an empty table.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after the transaction ends so the next call can acquire the shared
            // statement again.
            __preparedStmtOfDeleteAllDropboxElements.release(_stmt);
        }
    }

    @Override
    public List<DropboxElement> getDropboxElements() {
        final String _sql = "SELECT * FROM dropbox_element";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTrialId = CursorUtil.getColumnIndexOrThrow(_cursor, "trialId");
            final int _cursorIndexOfDeviceDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceDetails");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            // An empty table gives an empty list.
            final List<DropboxElement> _result = new ArrayList<DropboxElement>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DropboxElement _item;
                _item = new DropboxElement();
                final int _tmpId;
                // The id is read as an int, although insert returns the row id as a long.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTrialId;
                // Each nullable column is checked with isNull first, so NULL becomes a Java null
                // rather than a string.
                if (_cursor.isNull(_cursorIndexOfTrialId)) {
                    _tmpTrialId = null;
                } else {
                    _tmpTrialId = _cursor.getString(_cursorIndexOfTrialId);
                }
                _item.setTrialId(_tmpTrialId);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfDeviceDetails)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfDeviceDetails);
                }
                // Null text is passed to the converter as is, so the converter's own null handling
                // decides the field's value.
                _item.setDeviceDetails(__deviceDetailsConverter.DeviceDetailsFromString(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(__contentConverter.contentFromString(_tmp_1));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if a converter throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns no classes; the converters are created directly as fields of this class.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
