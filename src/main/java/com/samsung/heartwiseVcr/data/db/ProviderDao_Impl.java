/*
 * Writes lists of providers into the providers table through Room, replacing any row whose tenant
 * id is already stored. The insertion adapter binds each provider's three text fields to the
 * prepared INSERT OR REPLACE. insert runs that statement once per list entry, all inside a single
 * transaction.
 */
package com.samsung.heartwiseVcr.data.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.heartwiseVcr.data.model.Provider;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProviderDao_Impl extends ProviderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Provider> __insertionAdapterOfProvider;

  public ProviderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProvider = new EntityInsertionAdapter<Provider>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A provider whose tenant id is already stored replaces that row.
        return "INSERT OR REPLACE INTO `providers` (`tenant_id`,`tenant_name`,`tenant_environment`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Provider value) {
        // Null fields are bound as SQL NULL, since binding a null string is rejected.
        if (value.getTenantId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTenantId());
        }
        if (value.getTenantName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTenantName());
        }
        if (value.getTenantEnvironment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTenantEnvironment());
        }
      }
    };
  }

  @Override
  public long[] insert(final List<Provider> providers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: a failing provider rolls back all of them.
      final long[] _result = __insertionAdapterOfProvider.insertAndReturnIdsArray(providers);
      // Reached only once every provider has been written; an empty list writes nothing and
      // returns an empty array.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
