/*
 * Builds and checks, through Room's RoomOpenHelper, the SQLite file that buffers location points
 * in a single tracking_entity table at schema version 1. The open callback creates or drops that
 * table, passes create and open events to registered callbacks, and after a migration compares the
 * table with the layout the entity expects. The invalidation tracker watches the table for writes.
 * clearAllTables empties it and compacts the file, and trackingDao lazily builds the one DAO that
 * every caller shares.
 */
package com.cyvatix.app.tracking.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the form Room's annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackingDB_Impl extends TrackingDB {
  // Written at most once by trackingDao. It is volatile so other threads see the finished DAO
  // without taking the lock.
  private volatile TrackingDao _trackingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The strings after the delegate are the identity hash and
    // legacy hash that RoomOpenHelper checks against room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // tracking_id is an explicit key with no AUTOINCREMENT. inspection_id and extras are the
        // only nullable columns, and every position and accuracy column is a not-null REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_entity` (`tracking_id` INTEGER NOT NULL, `user_phone` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `inspection_type` TEXT NOT NULL, `inspection_id` INTEGER, `info_json` TEXT NOT NULL, `status` TEXT NOT NULL, `provider` TEXT NOT NULL, `time` INTEGER NOT NULL, `elapsed_realtime_nanos` INTEGER NOT NULL, `elapsed_realtime_uncertainty_nanos` REAL NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `bearing` REAL NOT NULL, `horizontal_accuracy_meters` REAL NOT NULL, `vertical_accuracy_meters` REAL NOT NULL, `speed_accuracy_meters_per_second` REAL NOT NULL, `bearing_accuracy_degrees` REAL NOT NULL, `extras` TEXT, PRIMARY KEY(`tracking_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row, id 42, so a rebuilt file
        // carries this schema's hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '303d06a60ba25f75fc08f8c543dfcfde')");
      }

      // Room calls this when it falls back to a destructive migration. Stored points that were
      // never sent are lost here, and the callbacks are told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tracking_entity`");
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the table is created on a new file, before the first query.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      // mDatabase is set and the invalidation tracker started before callbacks run, so a
      // callback's queries work and are tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      // Removes Room's FTS content-sync triggers before migrating. This schema declares no FTS
      // table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the expected layout of tracking_entity with what SQLite reports. A mismatch
      // returns an invalid result, which Room raises as an IllegalStateException with this text.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Twenty-one columns, and the map's capacity matches that count.
        final HashMap<String, TableInfo.Column> _columnsTrackingEntity = new HashMap<String, TableInfo.Column>(21);
        // Position 1 marks tracking_id as the single primary-key column. Every other column has
        // position 0.
        _columnsTrackingEntity.put("tracking_id", new TableInfo.Column("tracking_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("user_phone", new TableInfo.Column("user_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("inspection_type", new TableInfo.Column("inspection_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Passing false as the not-null flag keeps inspection_id nullable. A migration that made
        // it NOT NULL would fail validation.
        _columnsTrackingEntity.put("inspection_id", new TableInfo.Column("inspection_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("info_json", new TableInfo.Column("info_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("elapsed_realtime_nanos", new TableInfo.Column("elapsed_realtime_nanos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("elapsed_realtime_uncertainty_nanos", new TableInfo.Column("elapsed_realtime_uncertainty_nanos", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("horizontal_accuracy_meters", new TableInfo.Column("horizontal_accuracy_meters", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("vertical_accuracy_meters", new TableInfo.Column("vertical_accuracy_meters", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("speed_accuracy_meters_per_second", new TableInfo.Column("speed_accuracy_meters_per_second", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("bearing_accuracy_degrees", new TableInfo.Column("bearing_accuracy_degrees", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingEntity.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indexes are expected. Adding an index in a migration without
        // listing it here makes equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackingEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackingEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackingEntity = new TableInfo("tracking_entity", _columnsTrackingEntity, _foreignKeysTrackingEntity, _indicesTrackingEntity);
        final TableInfo _existingTrackingEntity = TableInfo.read(_db, "tracking_entity");
        // Example: if a migration left extras declared NOT NULL, the read column's flag differs
        // from false. equals is then false, and the message prints both layouts.
        if (!_infoTrackingEntity.equals(_existingTrackingEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_entity(com.cyvatix.app.tracking.repository.TrackingEntity).\n"
              + " Expected:\n" + _infoTrackingEntity + "\n"
              + " Found:\n" + _existingTrackingEntity);
        }
        // Reached only when the table matches, so Room accepts the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "303d06a60ba25f75fc08f8c543dfcfde", "fd8a7d56c27cf79162ea085401a79cf8");
    // The builder's name is passed through. A null name gives a database that lives only in
    // memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the builder's factory, so a replaced SQLite implementation is
    // honoured.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tracking_entity is observed, with no shadow tables or views. Writes to it notify
    // observed queries built on it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracking_entity");
  }

  // Deletes every stored point but keeps the table and room_master_table, so the next open needs
  // no migration.
  @Override
  public void clearAllTables() {
    // Throws on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tracking_entity`");
      // The delete only takes effect if it completes. Otherwise endTransaction rolls it back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint writes pending pages into the main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. Under an outer transaction the rows are deleted
      // but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converter classes that TrackingDao_Impl lists must be supplied when the database is
    // built. Room checks them during initialisation.
    _typeConvertersMap.put(TrackingDao.class, TrackingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migrations exist. Future upgrades depend on migrations given to the builder, or on the
  // destructive fallback.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking gives one DAO per database instance. The unlocked read serves every
  // later call.
  @Override
  public TrackingDao trackingDao() {
    if (_trackingDao != null) {
      return _trackingDao;
    } else {
      synchronized(this) {
        // Checks again under the lock, because another thread may have built the DAO while this
        // one waited.
        if(_trackingDao == null) {
          _trackingDao = new TrackingDao_Impl(this);
        }
        return _trackingDao;
      }
    }
  }
}
