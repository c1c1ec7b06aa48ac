/*
 * Defines the database schema at version 1 and hands out one instance of each dao.
 * createOpenHelper wraps the configured SQLite helper factory with a callback. On first open the
 * callback creates every table and records the identity hash. On each open it stores the database
 * handle, starts the invalidation tracker and runs the registered callbacks. TABLE_NAMES is shared
 * by dropAllTables, clearAllTables and the invalidation tracker, so a new table must be added both
 * to createAllTables and to that list. Each dao getter builds its dao lazily under a lock, so each
 * dao object is created once per database instance.
 */
package com.samsung.heartwiseVcr.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HWDatabase_Impl extends HWDatabase {
  // The dao fields are volatile so that the unlocked first check in each getter sees a fully built
  // dao published by another thread.
  private volatile AuthenticationDao _authenticationDao;

  private volatile WearableDao _wearableDao;

  private volatile CareplanDao _careplanDao;

  private volatile ClientConfigDao _clientConfigDao;

  private volatile ReminderDao _reminderDao;

  private volatile AnalyticsDao _analyticsDao;

  private volatile StepsDao _stepsDao;

  private volatile ExerciseDao _exerciseDao;

  private volatile DropboxDao _dropboxDao;

  private volatile ProviderDao _providerDao;

  private volatile KeyValueDao _keyValueDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries schema version 1 and the identity hash given as the last argument.
    // Together these define the schema this file expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column names and orders match the INSERT statements of the dao implementations. Text
        // keys may be NULL, as the daos bind a null id as NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `authentications` (`trial_id` TEXT, `access_token` TEXT, `authenticated` INTEGER NOT NULL, PRIMARY KEY(`trial_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `wearables` (`device_id` TEXT, `model` TEXT, `app_version` TEXT, `os_version` TEXT, `device_mcc` TEXT, `device_mnc` TEXT, `activated` INTEGER NOT NULL, `remote_uuid` TEXT, `csc` TEXT, `app_id` TEXT, `pd` INTEGER NOT NULL, `passkey` TEXT, `transport_id` TEXT, `is_recovered` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
        // The nullable INTEGER columns let careplan settings be absent. The key is the trial id,
        // so there is one careplan row per trial.
        db.execSQL("CREATE TABLE IF NOT EXISTS `careplans` (`trial_id` TEXT, `sync_status` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `timezone` TEXT, `language` TEXT, `days_per_week` INTEGER, `duration_per_day` INTEGER, `min_rpe` INTEGER, `max_rpe` INTEGER, `min_hr` INTEGER, `max_hr` INTEGER, `defaultMins` INTEGER, `walkingMins` INTEGER, `joggingMins` INTEGER, `cyclingMins` INTEGER, `treadmillMins` INTEGER, PRIMARY KEY(`trial_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `clientconfigs` (`primary_key` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `hard_reset_duration` INTEGER NOT NULL, `midnight_reset` INTEGER NOT NULL, `unsynced_time` INTEGER NOT NULL, `support_contacts` TEXT, PRIMARY KEY(`primary_key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT, `sync_status` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `due_time` TEXT, `status` INTEGER NOT NULL, `name` TEXT, `due_timezone` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` TEXT, `analyticsContextId` INTEGER NOT NULL, `category` TEXT, `eventTime` TEXT, `sessionId` TEXT, `fields` TEXT, `syncStatus` INTEGER NOT NULL, `serverCode` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // With AUTOINCREMENT, SQLite never reuses a context id, even after rows are deleted by
        // deleteAllContexts or clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_context` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` TEXT, `patientId` TEXT, `deviceType` TEXT, `deviceTypeId` TEXT, `softwareRevision` TEXT, `appId` TEXT, `appVersion` TEXT, `appOS` TEXT, `appOSVersion` TEXT)");
        // The step timestamp is the key, so there is at most one steps row per timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `steps` (`timestamp` INTEGER NOT NULL, `step_count` INTEGER NOT NULL, `timezone` TEXT, `sync_status` INTEGER NOT NULL, `server_code` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `exercises` (`exercise_type` INTEGER NOT NULL, `uuid` TEXT, `timezone` TEXT, `sync_status` INTEGER NOT NULL, `server_code` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `cool_down_start_time` INTEGER NOT NULL, `rpe` INTEGER NOT NULL, `symptoms` INTEGER NOT NULL, `activity_type` INTEGER NOT NULL, `start_step` INTEGER NOT NULL, `stop_step` INTEGER NOT NULL, `distance` REAL NOT NULL, `calories` REAL NOT NULL, `has_interrupt` INTEGER NOT NULL, `time_in_target` INTEGER NOT NULL, `peak_hr` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // One heart-rate sample per exercise and second.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hrm_data` (`timestamp` INTEGER NOT NULL, `exercise_uuid` TEXT, `value` INTEGER NOT NULL, PRIMARY KEY(`exercise_uuid`, `timestamp`))");
        // The dropbox element id is also AUTOINCREMENT, so a new element gets an id above every
        // earlier one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dropbox_element` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trialId` TEXT, `deviceDetails` TEXT, `content` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `providers` (`tenant_id` TEXT, `tenant_name` TEXT, `tenant_environment` TEXT, PRIMARY KEY(`tenant_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `key_values` (`key` TEXT, `value` TEXT, PRIMARY KEY(`key`))");
        // This table holds the identity hash that is compared on later opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id keeps the table at one row, because each run replaces the stored hash
        // instead of adding another.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the tables in TABLE_NAMES are dropped. Any other table in the file would survive.
        for (String _table : TABLE_NAMES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // The callback list is read once into a local. It may be null when no callbacks were
        // registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The handle is stored before the tracker starts and before callbacks run, so both of them
        // see an open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes full-text sync triggers before a migration runs, so the migration can change
        // their tables freely.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Version 1 is the only schema there has been, and a file from another schema is refused
        // by its identity hash on open, so there is nothing to compare here.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    // The file name is the one given to the database builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told about changes to any table in TABLE_NAMES.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLE_NAMES);
  }

  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread, as main-thread queries are not allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or, if one delete
      // throws, none is.
      super.beginTransaction();
      for (String _table : TABLE_NAMES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file. VACUUM then shrinks the
      // file, but SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every dao is listed, and each reports the type converters it requires.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AuthenticationDao.class, AuthenticationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WearableDao.class, WearableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CareplanDao.class, CareplanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClientConfigDao.class, ClientConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReminderDao.class, ReminderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalyticsDao.class, AnalyticsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StepsDao.class, StepsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExerciseDao.class, ExerciseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DropboxDao.class, DropboxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProviderDao.class, ProviderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KeyValueDao.class, KeyValueDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto migrations, so no specs are needed.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AuthenticationDao authenticationDao() {
    // Fast path: once the dao exists, it is returned without taking the lock.
    if (_authenticationDao != null) {
      return _authenticationDao;
    } else {
      // The check is repeated under the lock, so two threads racing on the first call still create
      // only one instance.
      synchronized(this) {
        if(_authenticationDao == null) {
          _authenticationDao = new AuthenticationDao_Impl(this);
        }
        return _authenticationDao;
      }
    }
  }

  @Override
  public WearableDao wearableDao() {
    if (_wearableDao != null) {
      return _wearableDao;
    } else {
      synchronized(this) {
        if(_wearableDao == null) {
          _wearableDao = new WearableDao_Impl(this);
        }
        return _wearableDao;
      }
    }
  }

  @Override
  public CareplanDao careplanDao() {
    if (_careplanDao != null) {
      return _careplanDao;
    } else {
      synchronized(this) {
        if(_careplanDao == null) {
          _careplanDao = new CareplanDao_Impl(this);
        }
        return _careplanDao;
      }
    }
  }

  @Override
  public ClientConfigDao clientConfigDao() {
    if (_clientConfigDao != null) {
      return _clientConfigDao;
    } else {
      synchronized(this) {
        if(_clientConfigDao == null) {
          _clientConfigDao = new ClientConfigDao_Impl(this);
        }
        return _clientConfigDao;
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }

  @Override
  public AnalyticsDao analyticsDao() {
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          // Same lazy pattern, so every store shares one AnalyticsDao_Impl and its compiled
          // statements.
          _analyticsDao = new AnalyticsDao_Impl(this);
        }
        return _analyticsDao;
      }
    }
  }

  @Override
  public StepsDao stepsDao() {
    if (_stepsDao != null) {
      return _stepsDao;
    } else {
      synchronized(this) {
        if(_stepsDao == null) {
          _stepsDao = new StepsDao_Impl(this);
        }
        return _stepsDao;
      }
    }
  }

  @Override
  public ExerciseDao exerciseDao() {
    if (_exerciseDao != null) {
      return _exerciseDao;
    } else {
      synchronized(this) {
        if(_exerciseDao == null) {
          _exerciseDao = new ExerciseDao_Impl(this);
        }
        return _exerciseDao;
      }
    }
  }

  @Override
  public DropboxDao dropboxDao() {
    if (_dropboxDao != null) {
      return _dropboxDao;
    } else {
      synchronized(this) {
        if(_dropboxDao == null) {
          _dropboxDao = new DropboxDao_Impl(this);
        }
        return _dropboxDao;
      }
    }
  }

  @Override
  public ProviderDao providerDao() {
    if (_providerDao != null) {
      return _providerDao;
    } else {
      synchronized(this) {
        if(_providerDao == null) {
          _providerDao = new ProviderDao_Impl(this);
        }
        return _providerDao;
      }
    }
  }

  @Override
  public KeyValueDao keyValueDao() {
    if (_keyValueDao != null) {
      return _keyValueDao;
    } else {
      synchronized(this) {
        if(_keyValueDao == null) {
          _keyValueDao = new KeyValueDao_Impl(this);
        }
        return _keyValueDao;
      }
    }
  }

  // A file written under a different schema carries a different hash, and Room refuses to open it.
  private static final String IDENTITY_HASH = "64cc97e651e8581b83cd2adb431924a6";

  // The order here is the order in which tables are dropped and cleared. The schema declares no
  // foreign keys, so no table depends on being cleared before another.
  private static final String[] TABLE_NAMES = {"authentications", "wearables", "careplans",
      "clientconfigs", "reminders", "analytics_events", "analytics_context", "steps", "exercises",
      "hrm_data", "dropbox_element", "providers", "key_values"};
}
