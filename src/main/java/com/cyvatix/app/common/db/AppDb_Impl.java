/*
 * Builds and checks, through Room's RoomOpenHelper, the SQLite file that holds appointments,
 * archived appointments, inspection sections, form fields, field values and photos.
 * createOpenHelper hands Room a delegate at schema version 2. The delegate creates or drops the
 * six tables, passes create and open events on to registered callbacks, and after a migration
 * compares every table with the layout the entities expect. The invalidation tracker watches the
 * same six tables, so observed queries on any of them hear of writes. clearAllTables empties all
 * six in one transaction and then compacts the file, and inspectionsDao lazily builds the one DAO
 * that every caller shares.
 */
package com.cyvatix.app.common.db;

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
import com.cyvatix.app.inspection.repository.InspectionsDao;
import com.cyvatix.app.inspection.repository.InspectionsDao_Impl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the form Room's annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Set at most once by inspectionsDao. It is volatile so a thread that reads it as non-null also
  // sees a fully constructed DAO without taking the lock.
  private volatile InspectionsDao _inspectionsDao;

  // Room calls this once when the database is first needed. The returned helper opens the file
  // lazily, so the delegate callbacks below run only on the first real access.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. When the file on disk is older, Room runs the builder's migrations
    // or a destructive fallback, then onValidateSchema. The two strings after the delegate are the
    // identity hash and the legacy hash, which RoomOpenHelper compares with the value stored in
    // room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs on a new, empty file and again after dropAllTables during a destructive migration. IF
      // NOT EXISTS makes a second run over existing tables do nothing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // appointment_id is an explicit key with no AUTOINCREMENT, so two rows can never share an
        // id. What a repeated insert of the same id does is up to the DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appointments` (`appointment_id` INTEGER NOT NULL, `car_make` TEXT NOT NULL, `car_model` TEXT NOT NULL, `vin_number` TEXT NOT NULL, `user_phone` TEXT NOT NULL, `sales_manager_name` TEXT NOT NULL, `inspection_type` TEXT NOT NULL, `info_json` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`appointment_id`))");
        // Same columns as appointments, except that the JSON column is named car_details_json here
        // instead of info_json. onValidateSchema expects exactly this name for this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `archived_appointments` (`appointment_id` INTEGER NOT NULL, `car_make` TEXT NOT NULL, `car_model` TEXT NOT NULL, `vin_number` TEXT NOT NULL, `user_phone` TEXT NOT NULL, `sales_manager_name` TEXT NOT NULL, `inspection_type` TEXT NOT NULL, `car_details_json` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`appointment_id`))");
        // sections, form_fields, field_values and photos each use an AUTOINCREMENT id, so SQLite
        // never hands out the id of a deleted row again. section_id is a separate text value
        // stored beside that id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `section_id` TEXT NOT NULL, `title` TEXT NOT NULL, `section_index` INTEGER NOT NULL, `inspection_type` TEXT NOT NULL)");
        // values and index are SQL keywords, so the backquotes are needed for them to work as
        // column names. is_active_rule, values, units and possible_mimetypes are the only nullable
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form_fields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `field_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `sort_key` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `is_active_rule` TEXT, `values` TEXT, `units` TEXT, `possible_mimetypes` TEXT, `index` INTEGER NOT NULL, `inspection_type` TEXT NOT NULL, `section_id` TEXT NOT NULL)");
        // The name follows Room's index_<table>_<column> pattern. onValidateSchema looks for this
        // exact name, so renaming it only here makes schema validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_form_fields_section_id` ON `form_fields` (`section_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `field_values` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appointment_id` INTEGER NOT NULL, `section_id` TEXT NOT NULL, `field_id` INTEGER NOT NULL, `field_name` TEXT NOT NULL, `value` TEXT NOT NULL, `unit_id` INTEGER)");
        // A composite index on (field_id, section_id). SQLite can use it for filters on field_id
        // or on both columns, but not for section_id alone, because section_id is not the leading
        // column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `sec_f_v_idx` ON `field_values` (`field_id`, `section_id`)");
        // comment and url are the only nullable photo columns. file_path and is_uploaded must
        // always be given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appointment_id` INTEGER NOT NULL, `section_id` TEXT NOT NULL, `field_key` TEXT NOT NULL, `field_id` INTEGER NOT NULL, `comment` TEXT, `file_path` TEXT NOT NULL, `url` TEXT, `is_uploaded` INTEGER NOT NULL)");
        // Two indexes share section_id as their second column. One leads with the numeric field_id
        // and the other with the text field_key, so lookups by either key can use an index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `section_field_photo_idx` ON `photos` (`field_id`, `section_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `section_field_key_photo_idx` ON `photos` (`field_key`, `section_id`)");
        // room_master_table holds a single row, id 42, with the identity hash that RoomOpenHelper
        // reads on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites that row. After a destructive rebuild, the stored hash
        // therefore matches this schema again instead of the old file's.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f36cc530737a1abf0fb0892d8850bff')");
      }

      // Room calls this when it falls back to a destructive migration. It drops the six data
      // tables but leaves room_master_table, whose row createAllTables then replaces, and
      // afterwards tells each callback so it can react to the lost data.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `appointments`");
        _db.execSQL("DROP TABLE IF EXISTS `archived_appointments`");
        _db.execSQL("DROP TABLE IF EXISTS `sections`");
        _db.execSQL("DROP TABLE IF EXISTS `form_fields`");
        _db.execSQL("DROP TABLE IF EXISTS `field_values`");
        _db.execSQL("DROP TABLE IF EXISTS `photos`");
        // mCallbacks stays null when the builder was given no callbacks, so every notifying loop
        // here checks for null first.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks can insert seed rows into tables
      // that already exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      // The order matters here. mDatabase is set and the invalidation tracker is started before
      // any callback's onOpen, so a callback that queries or writes finds a working database whose
      // changes are tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection. Without it, observed queries on
        // the six tables would not be notified of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      // Removes Room's FTS content-sync triggers before migrations run. This schema declares no
      // FTS tables, so the call finds nothing of its own to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes the name, type affinity, not-null flag, position in the primary
        // key (1 for the single key column, 0 for the rest), default value and origin. The map's
        // capacity equals the table's column count.
        final HashMap<String, TableInfo.Column> _columnsAppointments = new HashMap<String, TableInfo.Column>(10);
        _columnsAppointments.put("appointment_id", new TableInfo.Column("appointment_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("car_make", new TableInfo.Column("car_make", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("car_model", new TableInfo.Column("car_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("vin_number", new TableInfo.Column("vin_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("user_phone", new TableInfo.Column("user_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("sales_manager_name", new TableInfo.Column("sales_manager_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("inspection_type", new TableInfo.Column("inspection_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("info_json", new TableInfo.Column("info_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys and no indexes. An index added by a
        // migration but absent here makes equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppointments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppointments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppointments = new TableInfo("appointments", _columnsAppointments, _foreignKeysAppointments, _indicesAppointments);
        final TableInfo _existingAppointments = TableInfo.read(_db, "appointments");
        // Example: a migration that adds a notes column to appointments leaves 11 columns on disk
        // against these 10. equals is then false, and the message prints both layouts under
        // Expected and Found, naming the entity class.
        if (!_infoAppointments.equals(_existingAppointments)) {
          return new RoomOpenHelper.ValidationResult(false, "appointments(com.cyvatix.app.appointments.repository.AppointmentEntity).\n"
              + " Expected:\n" + _infoAppointments + "\n"
              + " Found:\n" + _existingAppointments);
        }
        // The archived table is checked in the same way. Its only difference from appointments is
        // the car_details_json column.
        final HashMap<String, TableInfo.Column> _columnsArchivedAppointments = new HashMap<String, TableInfo.Column>(10);
        _columnsArchivedAppointments.put("appointment_id", new TableInfo.Column("appointment_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("car_make", new TableInfo.Column("car_make", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("car_model", new TableInfo.Column("car_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("vin_number", new TableInfo.Column("vin_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("user_phone", new TableInfo.Column("user_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("sales_manager_name", new TableInfo.Column("sales_manager_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("inspection_type", new TableInfo.Column("inspection_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("car_details_json", new TableInfo.Column("car_details_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArchivedAppointments.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArchivedAppointments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArchivedAppointments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArchivedAppointments = new TableInfo("archived_appointments", _columnsArchivedAppointments, _foreignKeysArchivedAppointments, _indicesArchivedAppointments);
        final TableInfo _existingArchivedAppointments = TableInfo.read(_db, "archived_appointments");
        if (!_infoArchivedAppointments.equals(_existingArchivedAppointments)) {
          return new RoomOpenHelper.ValidationResult(false, "archived_appointments(com.cyvatix.app.appointments.repository.ArchivedAppointmentEntity).\n"
              + " Expected:\n" + _infoArchivedAppointments + "\n"
              + " Found:\n" + _existingArchivedAppointments);
        }
        // id carries primary-key position 1. section_id is an ordinary not-null text column with
        // no index.
        final HashMap<String, TableInfo.Column> _columnsSections = new HashMap<String, TableInfo.Column>(5);
        _columnsSections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("section_index", new TableInfo.Column("section_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("inspection_type", new TableInfo.Column("inspection_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSections = new TableInfo("sections", _columnsSections, _foreignKeysSections, _indicesSections);
        final TableInfo _existingSections = TableInfo.read(_db, "sections");
        if (!_infoSections.equals(_existingSections)) {
          return new RoomOpenHelper.ValidationResult(false, "sections(com.cyvatix.app.inspection.repository.InspectionSectionEntity).\n"
              + " Expected:\n" + _infoSections + "\n"
              + " Found:\n" + _existingSections);
        }
        // Thirteen columns. The four with a false not-null flag must stay nullable in the file, or
        // validation fails.
        final HashMap<String, TableInfo.Column> _columnsFormFields = new HashMap<String, TableInfo.Column>(13);
        _columnsFormFields.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("sort_key", new TableInfo.Column("sort_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("is_active_rule", new TableInfo.Column("is_active_rule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("values", new TableInfo.Column("values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("units", new TableInfo.Column("units", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("possible_mimetypes", new TableInfo.Column("possible_mimetypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("inspection_type", new TableInfo.Column("inspection_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormFields.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormFields = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormFields = new HashSet<TableInfo.Index>(1);
        // The index is non-unique, with one ascending column. Name, uniqueness, column order and
        // sort order must all match what TableInfo.read finds.
        _indicesFormFields.add(new TableInfo.Index("index_form_fields_section_id", false, Arrays.asList("section_id"), Arrays.asList("ASC")));
        final TableInfo _infoFormFields = new TableInfo("form_fields", _columnsFormFields, _foreignKeysFormFields, _indicesFormFields);
        final TableInfo _existingFormFields = TableInfo.read(_db, "form_fields");
        if (!_infoFormFields.equals(_existingFormFields)) {
          return new RoomOpenHelper.ValidationResult(false, "form_fields(com.cyvatix.app.inspection.repository.InspectionFormFieldEntity).\n"
              + " Expected:\n" + _infoFormFields + "\n"
              + " Found:\n" + _existingFormFields);
        }
        // unit_id is the only nullable column of field_values.
        final HashMap<String, TableInfo.Column> _columnsFieldValues = new HashMap<String, TableInfo.Column>(7);
        _columnsFieldValues.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("appointment_id", new TableInfo.Column("appointment_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("field_name", new TableInfo.Column("field_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldValues.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldValues = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldValues = new HashSet<TableInfo.Index>(1);
        // Column order inside the index matters: (field_id, section_id) differs from (section_id,
        // field_id) and would fail validation.
        _indicesFieldValues.add(new TableInfo.Index("sec_f_v_idx", false, Arrays.asList("field_id", "section_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoFieldValues = new TableInfo("field_values", _columnsFieldValues, _foreignKeysFieldValues, _indicesFieldValues);
        final TableInfo _existingFieldValues = TableInfo.read(_db, "field_values");
        if (!_infoFieldValues.equals(_existingFieldValues)) {
          return new RoomOpenHelper.ValidationResult(false, "field_values(com.cyvatix.app.inspection.repository.InspectionFieldValueEntity).\n"
              + " Expected:\n" + _infoFieldValues + "\n"
              + " Found:\n" + _existingFieldValues);
        }
        final HashMap<String, TableInfo.Column> _columnsPhotos = new HashMap<String, TableInfo.Column>(9);
        _columnsPhotos.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("appointment_id", new TableInfo.Column("appointment_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("field_key", new TableInfo.Column("field_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotos.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotos = new HashSet<TableInfo.ForeignKey>(0);
        // Both photo indexes must be present with these names and column orders. A missing or
        // extra index makes the comparison fail.
        final HashSet<TableInfo.Index> _indicesPhotos = new HashSet<TableInfo.Index>(2);
        _indicesPhotos.add(new TableInfo.Index("section_field_photo_idx", false, Arrays.asList("field_id", "section_id"), Arrays.asList("ASC", "ASC")));
        _indicesPhotos.add(new TableInfo.Index("section_field_key_photo_idx", false, Arrays.asList("field_key", "section_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPhotos = new TableInfo("photos", _columnsPhotos, _foreignKeysPhotos, _indicesPhotos);
        final TableInfo _existingPhotos = TableInfo.read(_db, "photos");
        if (!_infoPhotos.equals(_existingPhotos)) {
          return new RoomOpenHelper.ValidationResult(false, "photos(com.cyvatix.app.inspection.repository.InspectionPhotoEntity).\n"
              + " Expected:\n" + _infoPhotos + "\n"
              + " Found:\n" + _existingPhotos);
        }
        // Reached only when all six tables match, so Room accepts the migrated file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5f36cc530737a1abf0fb0892d8850bff", "61ca1303871d07a271ad2258d017ed41");
    // The helper uses the builder's database name. A null name, as Room's in-memory builder gives,
    // opens a database that lives only in memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so a replaced SQLite implementation is used here without
    // changing this class.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // No shadow tables and no views. The six names are the tables whose writes notify observed
  // queries, so a new table must be listed here or its observers never update.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "appointments","archived_appointments","sections","form_fields","field_values","photos");
  }

  // Deletes every row but keeps the tables and room_master_table, so the schema and identity hash
  // survive and the next open needs no migration.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so the database ends either fully emptied or
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `appointments`");
      _db.execSQL("DELETE FROM `archived_appointments`");
      _db.execSQL("DELETE FROM `sections`");
      _db.execSQL("DELETE FROM `form_fields`");
      _db.execSQL("DELETE FROM `field_values`");
      _db.execSQL("DELETE FROM `photos`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls everything back when an exception came before
      // setTransactionSuccessful.
      super.endTransaction();
      // A full WAL checkpoint writes pending log pages into the main file before VACUUM rebuilds
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer one, the rows
      // are still deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Lists, for each DAO, the type converter classes that must be supplied to the builder.
  // InspectionsDao needs none, so Room has nothing to check for it.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InspectionsDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // No auto-migration specs or auto-migrations exist. Upgrading a version-1 file therefore relies
  // on migrations passed to the builder, or on the destructive fallback.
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
  // call after the first.
  @Override
  public InspectionsDao inspectionsDao() {
    if (_inspectionsDao != null) {
      return _inspectionsDao;
    } else {
      synchronized(this) {
        // Checks again under the lock, because another thread may have built the DAO while this
        // one waited. Without the check, a second instance would replace the first.
        if(_inspectionsDao == null) {
          _inspectionsDao = new InspectionsDao_Impl(this);
        }
        return _inspectionsDao;
      }
    }
  }
}
