/*
 * Persists appointments, archived appointments, inspection form sections and fields, entered field
 * values and photos in a Room SQLite database. Writes are blocking calls or deferred Completables,
 * and reads are RxJava Maybe, Single or Flowable sources. The constructor builds one insertion or
 * update adapter per entity kind and one reusable delete statement per fixed delete. Every write
 * wraps its statement in a begin, mark-successful, end transaction on the shared RoomDatabase.
 * Each read binds its arguments at call time, queries only when subscribed, and turns cursor rows
 * into entities through one private reader per table. Five compound operations delegate to the
 * interface's default implementations inside a single outer transaction.
 */
package com.cyvatix.app.inspection.repository;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyvatix.app.appointments.repository.AppointmentEntity;
import com.cyvatix.app.appointments.repository.AppointmentInfoEntity;
import com.cyvatix.app.appointments.repository.AppointmentStatusEntity;
import com.cyvatix.app.appointments.repository.ArchivedAppointmentEntity;
import com.cyvatix.app.common.db.DBTypesConverter;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InspectionsDao_Impl implements InspectionsDao {
  // Database that every adapter, shared statement and query runs against; commits on it also drive
  // the table invalidation that re-runs the Flowable queries.
  private final RoomDatabase __db;

  // Each insertion adapter owns one INSERT text and binds one entity per execution; the conflict
  // clause differs by table, so check createQuery before assuming insert or replace behaviour.
  private final EntityInsertionAdapter<ArchivedAppointmentEntity> __insertionAdapterOfArchivedAppointmentEntity;

  private final EntityInsertionAdapter<AppointmentEntity> __insertionAdapterOfAppointmentEntity;

  private final EntityInsertionAdapter<InspectionSectionEntity> __insertionAdapterOfInspectionSectionEntity;

  private final EntityInsertionAdapter<InspectionFormFieldEntity> __insertionAdapterOfInspectionFormFieldEntity;

  private final EntityInsertionAdapter<InspectionFieldValueEntity> __insertionAdapterOfInspectionFieldValueEntity;

  private final EntityInsertionAdapter<InspectionPhotoEntity> __insertionAdapterOfInspectionPhotoEntity;

  // Both update adapters write partial entity types into the appointments table: the info adapter
  // never touches status and the status adapter touches only status, so either can run without
  // overwriting what the other stores.
  private final EntityDeletionOrUpdateAdapter<AppointmentInfoEntity> __updateAdapterOfAppointmentInfoEntityAsAppointmentEntity;

  private final EntityDeletionOrUpdateAdapter<AppointmentStatusEntity> __updateAdapterOfAppointmentStatusEntityAsAppointmentEntity;

  // Shared statements are handed out with acquire and returned with release; a caller that
  // acquires while another still holds the cached statement gets a separate one, so the binds of
  // concurrent calls do not mix.
  private final SharedSQLiteStatement __preparedStmtOfClearArchivedAppointments;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAppointment;

  private final SharedSQLiteStatement __preparedStmtOfClearAppointments;

  private final SharedSQLiteStatement __preparedStmtOfClearSections;

  private final SharedSQLiteStatement __preparedStmtOfClearFields;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFieldValues;

  private final SharedSQLiteStatement __preparedStmtOfClearFieldValues;

  private final SharedSQLiteStatement __preparedStmtOfClearSectionValues;

  private final SharedSQLiteStatement __preparedStmtOfDeletePhotoById;

  private final SharedSQLiteStatement __preparedStmtOfDeletePhotos;

  private final SharedSQLiteStatement __preparedStmtOfDeletePhoto;

  private final SharedSQLiteStatement __preparedStmtOfClearPhotos;

  // One converter instance serves every date binding and read: getLongFromDate on insert or
  // update, getDateFromLong in the two appointment readers.
  private final DBTypesConverter __dBTypesConverter = new DBTypesConverter();

  // Builds every adapter and shared statement against the given database; the SQL text of each is
  // fixed here, and the public methods only bind values and execute.
  public InspectionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArchivedAppointmentEntity = new EntityInsertionAdapter<ArchivedAppointmentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a new row that clashes with an existing row on a unique or primary key
        // deletes that row first, so archiving the same appointment twice keeps the latest copy if
        // appointment_id is that key.
        return "INSERT OR REPLACE INTO `archived_appointments` (`appointment_id`,`car_make`,`car_model`,`vin_number`,`user_phone`,`sales_manager_name`,`inspection_type`,`car_details_json`,`date_created`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArchivedAppointmentEntity value) {
        // Placeholders are 1-based and follow the column order in the query text above; each
        // nullable string goes through bindNull because bindString does not accept null.
        stmt.bindLong(1, value.getAppointmentId());
        if (value.getCarMake() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCarMake());
        }
        if (value.getCarModel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCarModel());
        }
        if (value.getVinNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVinNumber());
        }
        if (value.getUserPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserPhone());
        }
        if (value.getSalesManagerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSalesManagerName());
        }
        if (value.getInspectionType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInspectionType());
        }
        if (value.getCarDetailsJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCarDetailsJson());
        }
        // The date is stored as the long produced by the converter; __readArchivedAppointment
        // turns it back into a Date with the paired converter method.
        stmt.bindLong(9, __dBTypesConverter.getLongFromDate(value.getDateCreated()));
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
      }
    };
    this.__insertionAdapterOfAppointmentEntity = new EntityInsertionAdapter<AppointmentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE, unlike the other inserts: an incoming appointment that clashes with a stored
        // row on a unique key is skipped, not replaced, so saveAppointments leaves stored rows as
        // they are; changes to those rows go through the two update adapters.
        return "INSERT OR IGNORE INTO `appointments` (`appointment_id`,`car_make`,`car_model`,`vin_number`,`user_phone`,`sales_manager_name`,`inspection_type`,`info_json`,`date_created`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppointmentEntity value) {
        stmt.bindLong(1, value.getAppointmentId());
        if (value.getCarMake() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCarMake());
        }
        if (value.getCarModel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCarModel());
        }
        if (value.getVinNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVinNumber());
        }
        if (value.getUserPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserPhone());
        }
        if (value.getSalesManagerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSalesManagerName());
        }
        if (value.getInspectionType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInspectionType());
        }
        // The entity's car-details value fills the info_json column, and __readAppointment reads
        // info_json back into the same constructor slot, so the value round-trips despite the
        // different names.
        if (value.getCarDetailsJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCarDetailsJson());
        }
        stmt.bindLong(9, __dBTypesConverter.getLongFromDate(value.getDateCreated()));
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
      }
    };
    this.__insertionAdapterOfInspectionSectionEntity = new EntityInsertionAdapter<InspectionSectionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, which lets SQLite assign a fresh key when
        // id is an auto-assigned integer key; for example, id 0 adds a new section, while id 12
        // replaces the stored row 12.
        return "INSERT OR REPLACE INTO `sections` (`id`,`section_id`,`title`,`section_index`,`inspection_type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InspectionSectionEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getSectionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSectionId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // The index is stored in section_index, the column loadSections and loadSection sort by.
        stmt.bindLong(4, value.getIndex());
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
      }
    };
    this.__insertionAdapterOfInspectionFormFieldEntity = new EntityInsertionAdapter<InspectionFormFieldEntity>(__db) {
      @Override
      public String createQuery() {
        // The columns values and index are backquoted because both words are SQL keywords; without
        // the quotes the statement would not parse.
        return "INSERT OR REPLACE INTO `form_fields` (`id`,`field_id`,`name`,`sort_key`,`title`,`type`,`is_active_rule`,`values`,`units`,`possible_mimetypes`,`index`,`inspection_type`,`section_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InspectionFormFieldEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFieldId());
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        // sort_key is the order both loadFormFields variants return fields in; index is stored but
        // no query here sorts by it.
        stmt.bindLong(4, value.getSortKey());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.isActiveRule() == null) {
          stmt.bindNull(7);
        } else {
          // The active-rule value is a string, so it is bound as text, not as a boolean or
          // integer.
          stmt.bindString(7, value.isActiveRule());
        }
        if (value.getValues() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getValues());
        }
        if (value.getUnits() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUnits());
        }
        if (value.getMimeTypes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMimeTypes());
        }
        stmt.bindLong(11, value.getIndex());
        if (value.getInspectionType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getInspectionType());
        }
        if (value.getSectionId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSectionId());
        }
      }
    };
    this.__insertionAdapterOfInspectionFieldValueEntity = new EntityInsertionAdapter<InspectionFieldValueEntity>(__db) {
      @Override
      public String createQuery() {
        // With nullif on id, a value saved with id 0 always gets a new key, so it can only replace
        // an existing row through some other unique constraint on the table; otherwise saving the
        // same field twice with id 0 leaves two rows for it.
        return "INSERT OR REPLACE INTO `field_values` (`id`,`appointment_id`,`section_id`,`field_id`,`field_name`,`value`,`unit_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InspectionFieldValueEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAppointmentId());
        if (value.getSectionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSectionId());
        }
        stmt.bindLong(4, value.getFieldId());
        if (value.getFieldName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFieldName());
        }
        if (value.getValueJson() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getValueJson());
        }
        // unit_id is an optional integer: null is stored as NULL, and __readInspectionFieldValue
        // checks isNull so it comes back as null, not as 0.
        if (value.getUnitId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getUnitId());
        }
      }
    };
    this.__insertionAdapterOfInspectionPhotoEntity = new EntityInsertionAdapter<InspectionPhotoEntity>(__db) {
      @Override
      public String createQuery() {
        // Same nullif-on-id rule as the other tables: id 0 adds a photo row and a non-zero id
        // overwrites that row.
        return "INSERT OR REPLACE INTO `photos` (`id`,`appointment_id`,`section_id`,`field_key`,`field_id`,`comment`,`file_path`,`url`,`is_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InspectionPhotoEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAppointmentId());
        if (value.getSectionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSectionId());
        }
        if (value.getFieldKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFieldKey());
        }
        stmt.bindLong(5, value.getFieldId());
        if (value.getComment() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getComment());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrl());
        }
        // The boolean is stored as 1 or 0; __readInspectionPhoto maps any non-zero value back to
        // true.
        final int _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__updateAdapterOfAppointmentInfoEntityAsAppointmentEntity = new EntityDeletionOrUpdateAdapter<AppointmentInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every appointment column except status. The key is set to its own value because
        // positions 1 and 10 both bind the same id. OR ABORT makes a constraint violation throw
        // out of handle, so the calling transaction rolls back. If no row has the id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `appointments` SET `appointment_id` = ?,`car_make` = ?,`car_model` = ?,`vin_number` = ?,`user_phone` = ?,`sales_manager_name` = ?,`inspection_type` = ?,`info_json` = ?,`date_created` = ? WHERE `appointment_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppointmentInfoEntity value) {
        stmt.bindLong(1, value.getAppointmentId());
        if (value.getCarMake() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCarMake());
        }
        if (value.getCarModel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCarModel());
        }
        if (value.getVinNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVinNumber());
        }
        if (value.getUserPhone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserPhone());
        }
        if (value.getSalesManagerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSalesManagerName());
        }
        if (value.getInspectionType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInspectionType());
        }
        if (value.getCarDetailsJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCarDetailsJson());
        }
        stmt.bindLong(9, __dBTypesConverter.getLongFromDate(value.getDateCreated()));
        // The WHERE key is bound last, at position 10, after the nine SET values.
        stmt.bindLong(10, value.getAppointmentId());
      }
    };
    this.__updateAdapterOfAppointmentStatusEntityAsAppointmentEntity = new EntityDeletionOrUpdateAdapter<AppointmentStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // Only status changes; appointment_id is set to itself, matching the WHERE value bound at
        // position 3.
        return "UPDATE OR ABORT `appointments` SET `appointment_id` = ?,`status` = ? WHERE `appointment_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppointmentStatusEntity value) {
        stmt.bindLong(1, value.getAppointmentId());
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStatus());
        }
        stmt.bindLong(3, value.getAppointmentId());
      }
    };
    this.__preparedStmtOfClearArchivedAppointments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM archived_appointments";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAppointment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM appointments WHERE appointment_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAppointments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM appointments";
        return _query;
      }
    };
    this.__preparedStmtOfClearSections = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sections";
        return _query;
      }
    };
    this.__preparedStmtOfClearFields = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM form_fields";
        return _query;
      }
    };
    // Deletes every stored value of one appointment; deleteFieldValues binds the id each time its
    // Completable is subscribed.
    this.__preparedStmtOfDeleteFieldValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM field_values WHERE appointment_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearFieldValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM field_values";
        return _query;
      }
    };
    this.__preparedStmtOfClearSectionValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // section_id = ? uses plain equality, so a null sectionId binds NULL and the delete
        // matches no rows, not the rows whose section is NULL.
        final String _query = "DELETE FROM field_values WHERE appointment_id = ? AND section_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePhotoById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photos WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePhotos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photos WHERE appointment_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePhoto = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All four conditions must hold, so only rows of that one file under that field, section
        // and appointment are removed; a null for any string argument matches nothing because =
        // never equals NULL.
        final String _query = "DELETE FROM photos WHERE appointment_id = ? AND section_id = ? AND field_key = ? AND file_path = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClearPhotos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photos";
        return _query;
      }
    };
  }

  @Override
  public void insertArchivedAppointment(final ArchivedAppointmentEntity appointment) {
    // Fails fast if called from inside a suspending Room transaction, where a blocking DAO call is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArchivedAppointmentEntity.insert(appointment);
      // Success is marked only after the insert returns; if the insert throws, endTransaction in
      // finally rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveAppointments(final List<AppointmentEntity> appointments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so either all rows commit or, if one
      // insert throws, none do; an empty list commits an empty transaction.
      __insertionAdapterOfAppointmentEntity.insert(appointments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSections(final List<InspectionSectionEntity> sections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Sections go through the OR REPLACE adapter, so incoming rows with a non-zero id overwrite
      // the stored rows with that id.
      __insertionAdapterOfInspectionSectionEntity.insert(sections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveFields(final List<InspectionFormFieldEntity> fields) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInspectionFormFieldEntity.insert(fields);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveFieldValue(final InspectionFieldValueEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single value uses the same OR REPLACE adapter as replaceInspectionValues; replacement
      // only happens on a key clash, and id 0 always inserts.
      __insertionAdapterOfInspectionFieldValueEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceInspectionValues(final List<InspectionFieldValueEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Despite the name, nothing is deleted first: rows are replaced only where their non-zero id
      // or another unique key clashes, and stored rows absent from the list are kept.
      __insertionAdapterOfInspectionFieldValueEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void savePhoto(final InspectionPhotoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInspectionPhotoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppointmentInfo(final AppointmentInfoEntity info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here, so updating a missing
      // appointment passes silently.
      __updateAdapterOfAppointmentInfoEntityAsAppointmentEntity.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable updateAppointmentStatus(final AppointmentStatusEntity appointment) {
    // Nothing runs until the Completable is subscribed, and each subscription runs the update
    // again on the subscriber's thread; unlike the blocking writers, this path makes no
    // assertNotSuspendingTransaction check.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAppointmentStatusEntityAsAppointmentEntity.handle(appointment);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Transactional methods run the interface's default implementation inside one transaction.
  @Override
  public void clearAll() {
    // If the default implementation throws, setTransactionSuccessful is skipped and the outer
    // endTransaction rolls everything back; any transactions begun by DAO methods it calls nest
    // inside this one and commit only with it.
    __db.beginTransaction();
    try {
      InspectionsDao.DefaultImpls.clearAll(this);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void archiveAppointment(final ArchivedAppointmentEntity appointment) {
    __db.beginTransaction();
    try {
      // Passes this DAO so that the default implementation's calls go through this class's
      // adapters and statements while the outer transaction is open.
      InspectionsDao.DefaultImpls.archiveAppointment(this, appointment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAppointments(final List<AppointmentEntity> appointments) {
    __db.beginTransaction();
    try {
      // The outer transaction makes the whole replacement a single commit, so an observer of
      // getAppointments sees the result of all its steps together, not each intermediate state.
      InspectionsDao.DefaultImpls.replaceAppointments(this, appointments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceFormData(final List<InspectionSectionEntity> sections,
      final List<InspectionFormFieldEntity> fields) {
    __db.beginTransaction();
    try {
      // Sections and fields are replaced under one transaction, so a failure in either list leaves
      // the stored form as it was before the call.
      InspectionsDao.DefaultImpls.replaceFormData(this, sections, fields);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceSectionValues(final long appointmentId, final String sectionId,
      final List<InspectionFieldValueEntity> entities) {
    __db.beginTransaction();
    try {
      // The appointment id and section id are handed unchanged to the default implementation; what
      // it removes and inserts is decided there, inside this transaction.
      InspectionsDao.DefaultImpls.replaceSectionValues(this, appointmentId, sectionId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearArchivedAppointments() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearArchivedAppointments.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearArchivedAppointments.release(_stmt);
    }
  }

  @Override
  public void deleteAppointment(final long appointmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppointment.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts; the statement holds the id until release, and
    // the next caller binds its own value.
    _stmt.bindLong(_argIndex, appointmentId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAppointment.release(_stmt);
    }
  }

  @Override
  public void clearAppointments() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAppointments.acquire();
    __db.beginTransaction();
    try {
      // Clears the whole appointments table in one statement; observers of the appointment
      // Flowables get an empty list once this commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAppointments.release(_stmt);
    }
  }

  @Override
  public void clearSections() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSections.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSections.release(_stmt);
    }
  }

  @Override
  public void clearFields() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFields.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFields.release(_stmt);
    }
  }

  @Override
  public Completable deleteFieldValues(final long appointmentId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired inside call, so each subscription acquires, binds, runs and
        // releases its own; the id captured at call time is reused on every subscription.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFieldValues.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, appointmentId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteFieldValues.release(_stmt);
        }
      }
    });
  }

  @Override
  public void clearFieldValues() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFieldValues.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFieldValues.release(_stmt);
    }
  }

  @Override
  public void clearSectionValues(final long appointmentId, final String sectionId) {
    // Blocking like the other clear methods, with the same rule as the delete text: a null
    // sectionId binds NULL and removes nothing.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSectionValues.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, appointmentId);
    _argIndex = 2;
    if (sectionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sectionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSectionValues.release(_stmt);
    }
  }

  @Override
  public Completable deletePhotoById(final int dbId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotoById.acquire();
        int _argIndex = 1;
        // The int id widens losslessly to the long that bindLong takes.
        _stmt.bindLong(_argIndex, dbId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeletePhotoById.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deletePhotos(final long appointmentId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotos.acquire();
        int _argIndex = 1;
        // Removes every photo row of the appointment, whatever its section or field; the files
        // named in file_path are not touched here.
        _stmt.bindLong(_argIndex, appointmentId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeletePhotos.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deletePhoto(final long appointmentId, final String sectionId,
      final String fieldName, final String path) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhoto.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, appointmentId);
        _argIndex = 2;
        // Each string is bound separately with its own null branch; one null among the three is
        // enough for the delete to match no rows.
        if (sectionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sectionId);
        }
        _argIndex = 3;
        if (fieldName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fieldName);
        }
        _argIndex = 4;
        if (path == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, path);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeletePhoto.release(_stmt);
        }
      }
    });
  }

  @Override
  public void clearPhotos() {
    __db.assertNotSuspendingTransaction();
    // Empties the photos table in one transaction; the files referenced by file_path are left as
    // they are.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPhotos.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPhotos.release(_stmt);
    }
  }

  @Override
  public Maybe<ArchivedAppointmentEntity> getArchivedAppointment(final long appointmentId) {
    final String _sql = "SELECT * from archived_appointments WHERE appointment_id = ?";
    // The pooled query is acquired and bound now, at call time, so the id is fixed when the Maybe
    // is created and reused each time it is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    return Maybe.fromCallable(new Callable<ArchivedAppointmentEntity>() {
      @Override
      public ArchivedAppointmentEntity call() throws Exception {
        // The query runs only when the Maybe is subscribed; false means it is not wrapped in a
        // transaction and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ArchivedAppointmentEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readArchivedAppointment(_cursor);
          } else {
            // A null result makes Maybe.fromCallable complete without a value, so a missing
            // archive shows up as an empty Maybe, not as an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to Room's pool only when this callable is garbage-collected,
        // which is what keeps the bound statement usable for repeated subscriptions.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<ArchivedAppointmentEntity>> getAllArchivedAppointments() {
    final String _sql = "SELECT * from archived_appointments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches archived_appointments: after any committed write to that table, including this
    // class's archive insert and clear, the callable runs again and a fresh list is emitted.
    return RxRoom.createFlowable(__db, false, new String[]{"archived_appointments"}, new Callable<List<ArchivedAppointmentEntity>>() {
      @Override
      public List<ArchivedAppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count; an empty table yields an empty list, never
          // null.
          final List<ArchivedAppointmentEntity> _result = new ArrayList<ArchivedAppointmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readArchivedAppointment(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<AppointmentEntity>> getAppointments() {
    final String _sql = "SELECT * from appointments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits the full appointment table again after every committed change to appointments, such as
    // saveAppointments, the update adapters or the deletes.
    return RxRoom.createFlowable(__db, false, new String[]{"appointments"}, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readAppointment(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<AppointmentEntity> getAppointment(final long id) {
    final String _sql = "SELECT * from appointments WHERE appointment_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Looks up by appointment_id; no match completes the Maybe empty, one row is read with
    // __readAppointment.
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<AppointmentEntity>() {
      @Override
      public AppointmentEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AppointmentEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readAppointment(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<AppointmentEntity> findAppointmentExcludingStatuses(final List<String> statuses) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // With statuses [A, B] the text becomes SELECT * FROM appointments WHERE status NOT IN (?,?)
    // LIMIT 1, and A and B bind to 1 and 2. Rows whose status is NULL never pass NOT IN, a null
    // element makes the test unknown for every row, and an empty list makes NOT IN () true for
    // every row.
    _stringBuilder.append("SELECT "); _stringBuilder.append("*"); _stringBuilder.append(" FROM appointments WHERE status NOT IN (");
    final int _inputSize = statuses.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // LIMIT 1 without ORDER BY returns one matching appointment, but which one SQLite picks is not
    // specified.
    _stringBuilder.append(") LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders appended above, one per list
    // element.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<AppointmentEntity>() {
      @Override
      public AppointmentEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AppointmentEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readAppointment(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<AppointmentEntity>> findAppointmentsExcludingStatuses(
      final List<String> statuses) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same NOT IN rules as findAppointmentExcludingStatuses but with no limit, returning every
    // matching appointment once.
    _stringBuilder.append("SELECT "); _stringBuilder.append("*"); _stringBuilder.append(" FROM appointments WHERE status NOT IN (");
    final int _inputSize = statuses.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // createSingle queries once per subscription and does not watch the table, unlike the Flowable
    // getters.
    return RxRoom.createSingle(new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readAppointment(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<AppointmentEntity> findAppointmentIncludingStatuses(final List<String> statuses) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // IN with an empty list matches nothing, so an empty statuses list always completes the Maybe
    // empty; NULL statuses never match either.
    _stringBuilder.append("SELECT "); _stringBuilder.append("*"); _stringBuilder.append(" FROM appointments WHERE status IN (");
    final int _inputSize = statuses.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") LIMIT 1");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<AppointmentEntity>() {
      @Override
      public AppointmentEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AppointmentEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readAppointment(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<AppointmentEntity>> findAllAppointmentsByStatus(final String status) {
    // status = ? with a null argument binds NULL and emits empty lists, not the appointments whose
    // status is NULL.
    final String _sql = "SELECT * FROM appointments WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"appointments"}, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readAppointment(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<AppointmentEntity>> findAllAppointmentsExcludingStatus(
      final String status) {
    // != also drops rows whose status is NULL, since NULL != x is unknown; for example, with
    // status done an appointment with no status is not emitted.
    final String _sql = "SELECT * FROM appointments WHERE status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"appointments"}, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readAppointment(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionSectionEntity>> loadSections(final String inspectionType) {
    // Sections come back in section_index order, the value saved from the entity's index.
    final String _sql = "SELECT * FROM sections WHERE inspection_type = ? ORDER BY section_index";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (inspectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inspectionType);
    }
    return RxRoom.createSingle(new Callable<List<InspectionSectionEntity>>() {
      @Override
      public List<InspectionSectionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionSectionEntity> _result = new ArrayList<InspectionSectionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionSection(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<InspectionSectionEntity> loadSection(final String inspectionType,
      final String sectionId) {
    // If several sections of the type share the section id, LIMIT 1 after ORDER BY returns the one
    // with the lowest section_index.
    final String _sql = "SELECT * FROM sections WHERE inspection_type = ? AND section_id = ? ORDER BY section_index LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (inspectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inspectionType);
    }
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    return RxRoom.createSingle(new Callable<InspectionSectionEntity>() {
      @Override
      public InspectionSectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final InspectionSectionEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readInspectionSection(_cursor);
          } else {
            _result = null;
          }
          // Unlike the Maybe lookups, a missing section fails the Single with
          // EmptyResultSetException, so subscribers must handle an error for not found.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Integer> loadSectionsCount() {
    // count(*) always yields exactly one row, so an empty sections table gives 0 here, not an
    // error.
    final String _sql = "SELECT count(*) FROM sections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionFormFieldEntity>> loadFormFields(final String inspectionType,
      final String sectionId) {
    // Fields of one section in sort_key order; a null type or section id binds NULL and yields an
    // empty list.
    final String _sql = "SELECT * FROM form_fields WHERE inspection_type = ? AND section_id = ? ORDER BY sort_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (inspectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inspectionType);
    }
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    return RxRoom.createSingle(new Callable<List<InspectionFormFieldEntity>>() {
      @Override
      public List<InspectionFormFieldEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionFormFieldEntity> _result = new ArrayList<InspectionFormFieldEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionFormField(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionFormFieldEntity>> loadFormFields(final String inspectionType) {
    // All fields of the inspection type across every section, in sort_key order, so fields of
    // different sections can interleave.
    final String _sql = "SELECT * FROM form_fields WHERE inspection_type = ? ORDER BY sort_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (inspectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inspectionType);
    }
    return RxRoom.createSingle(new Callable<List<InspectionFormFieldEntity>>() {
      @Override
      public List<InspectionFormFieldEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionFormFieldEntity> _result = new ArrayList<InspectionFormFieldEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionFormField(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<InspectionFormFieldEntity> loadFormField(final String inspectionType,
      final String sectionId, final String fieldName) {
    // Matches on the name column, which __readInspectionFormField maps to the entity's key; with
    // no ORDER BY, LIMIT 1 picks an unspecified row if several match.
    final String _sql = "SELECT * FROM form_fields WHERE inspection_type = ? AND section_id = ? AND name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (inspectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inspectionType);
    }
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    _argIndex = 3;
    if (fieldName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fieldName);
    }
    return RxRoom.createSingle(new Callable<InspectionFormFieldEntity>() {
      @Override
      public InspectionFormFieldEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final InspectionFormFieldEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readInspectionFormField(_cursor);
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Integer> loadFormFieldsCount() {
    // Same one-row count rule as loadSectionsCount: an empty form_fields table yields 0.
    final String _sql = "SELECT count(*) FROM form_fields";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionFieldValueEntity>> loadFieldValues(final long appointmentId,
      final String sectionId) {
    // Only values of one appointment and section; rows are returned in no guaranteed order since
    // there is no ORDER BY.
    final String _sql = "SELECT * FROM field_values WHERE appointment_id = ? AND section_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    return RxRoom.createSingle(new Callable<List<InspectionFieldValueEntity>>() {
      @Override
      public List<InspectionFieldValueEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionFieldValueEntity> _result = new ArrayList<InspectionFieldValueEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionFieldValue(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<InspectionFieldValueEntity> loadFieldValue(final long appointmentId,
      final int fieldId, final String fieldName) {
    // Matches by id or by name, so a value stored under either identifier is found; for example,
    // fieldId 5 with name mileage finds a row saved with field_id 5 or with field_name mileage.
    // With several matches, LIMIT 1 without ORDER BY picks an unspecified one.
    final String _sql = "SELECT * FROM field_values WHERE appointment_id = ? AND (field_id = ? OR field_name = ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fieldId);
    _argIndex = 3;
    if (fieldName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fieldName);
    }
    return Maybe.fromCallable(new Callable<InspectionFieldValueEntity>() {
      @Override
      public InspectionFieldValueEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final InspectionFieldValueEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readInspectionFieldValue(_cursor);
          } else {
            // No match completes the Maybe empty, so callers can treat an unanswered field as a
            // normal case, not an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionFieldValueEntity>> loadFieldValues(final long appointmentId) {
    // Every stored value of the appointment across all sections, as one list per subscription.
    final String _sql = "SELECT * FROM field_values WHERE appointment_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    return RxRoom.createSingle(new Callable<List<InspectionFieldValueEntity>>() {
      @Override
      public List<InspectionFieldValueEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionFieldValueEntity> _result = new ArrayList<InspectionFieldValueEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionFieldValue(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionPhotoEntity>> loadPhotos(final long appointmentId,
      final String sectionId) {
    // Photos of one appointment and section; a null sectionId binds NULL and yields an empty list.
    final String _sql = "SELECT * FROM photos WHERE appointment_id = ? AND section_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    return RxRoom.createSingle(new Callable<List<InspectionPhotoEntity>>() {
      @Override
      public List<InspectionPhotoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionPhotoEntity> _result = new ArrayList<InspectionPhotoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionPhoto(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InspectionPhotoEntity>> loadPhotos(final long appointmentId) {
    // Every photo row of the appointment, uploaded or not; callers filter on isUploaded
    // themselves.
    final String _sql = "SELECT * FROM photos WHERE appointment_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appointmentId);
    return RxRoom.createSingle(new Callable<List<InspectionPhotoEntity>>() {
      @Override
      public List<InspectionPhotoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InspectionPhotoEntity> _result = new ArrayList<InspectionPhotoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readInspectionPhoto(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void clearAppointmentsByStatuses(final List<String> statuses) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list length changes from call to call, so the statement is compiled here for this
    // call, not taken from a shared statement; an empty list gives IN (), which deletes nothing.
    _stringBuilder.append("DELETE FROM appointments WHERE status IN (");
    StringUtil.appendPlaceholders(_stringBuilder, statuses.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : statuses) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All list elements are bound before the transaction begins; the delete then runs in its own
    // transaction like the other clears.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up each column by name for every row, so it works with any column order; a column
  // missing from the cursor gives index -1 and the field falls back to 0 or null instead of
  // throwing. The caller must already have moved the cursor onto a row.
  private ArchivedAppointmentEntity __readArchivedAppointment(final Cursor _cursor) {
    final int _cursorIndexOfAppointmentId = _cursor.getColumnIndex("appointment_id");
    final int _cursorIndexOfCarMake = _cursor.getColumnIndex("car_make");
    final int _cursorIndexOfCarModel = _cursor.getColumnIndex("car_model");
    final int _cursorIndexOfVinNumber = _cursor.getColumnIndex("vin_number");
    final int _cursorIndexOfUserPhone = _cursor.getColumnIndex("user_phone");
    final int _cursorIndexOfSalesManagerName = _cursor.getColumnIndex("sales_manager_name");
    final int _cursorIndexOfInspectionType = _cursor.getColumnIndex("inspection_type");
    final int _cursorIndexOfCarDetailsJson = _cursor.getColumnIndex("car_details_json");
    final int _cursorIndexOfDateCreated = _cursor.getColumnIndex("date_created");
    final int _cursorIndexOfStatus = _cursor.getColumnIndex("status");
    final long _tmpAppointmentId;
    if (_cursorIndexOfAppointmentId == -1) {
      _tmpAppointmentId = 0;
    } else {
      _tmpAppointmentId = _cursor.getLong(_cursorIndexOfAppointmentId);
    }
    final String _tmpCarMake;
    if (_cursorIndexOfCarMake == -1) {
      _tmpCarMake = null;
    } else {
      _tmpCarMake = _cursor.getString(_cursorIndexOfCarMake);
    }
    final String _tmpCarModel;
    if (_cursorIndexOfCarModel == -1) {
      _tmpCarModel = null;
    } else {
      _tmpCarModel = _cursor.getString(_cursorIndexOfCarModel);
    }
    final String _tmpVinNumber;
    if (_cursorIndexOfVinNumber == -1) {
      _tmpVinNumber = null;
    } else {
      _tmpVinNumber = _cursor.getString(_cursorIndexOfVinNumber);
    }
    final String _tmpUserPhone;
    if (_cursorIndexOfUserPhone == -1) {
      _tmpUserPhone = null;
    } else {
      _tmpUserPhone = _cursor.getString(_cursorIndexOfUserPhone);
    }
    final String _tmpSalesManagerName;
    if (_cursorIndexOfSalesManagerName == -1) {
      _tmpSalesManagerName = null;
    } else {
      _tmpSalesManagerName = _cursor.getString(_cursorIndexOfSalesManagerName);
    }
    final String _tmpInspectionType;
    if (_cursorIndexOfInspectionType == -1) {
      _tmpInspectionType = null;
    } else {
      _tmpInspectionType = _cursor.getString(_cursorIndexOfInspectionType);
    }
    final String _tmpCarDetailsJson;
    if (_cursorIndexOfCarDetailsJson == -1) {
      _tmpCarDetailsJson = null;
    } else {
      _tmpCarDetailsJson = _cursor.getString(_cursorIndexOfCarDetailsJson);
    }
    final Date _tmpDateCreated;
    if (_cursorIndexOfDateCreated == -1) {
      _tmpDateCreated = null;
    } else {
      // The stored long goes back through the converter, the inverse of the getLongFromDate call
      // made on insert.
      _tmpDateCreated = __dBTypesConverter.getDateFromLong(_cursor.getLong(_cursorIndexOfDateCreated));
    }
    final String _tmpStatus;
    if (_cursorIndexOfStatus == -1) {
      _tmpStatus = null;
    } else {
      _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    }
    final ArchivedAppointmentEntity _result = new ArchivedAppointmentEntity(_tmpAppointmentId,_tmpCarMake,_tmpCarModel,_tmpVinNumber,_tmpUserPhone,_tmpSalesManagerName,_tmpInspectionType,_tmpCarDetailsJson,_tmpDateCreated,_tmpStatus);
    return _result;
  }

  // Reads one appointment row with the same by-name lookup and 0-or-null fallbacks as
  // __readArchivedAppointment; used by every appointment query here, including the LIMIT 1
  // lookups.
  private AppointmentEntity __readAppointment(final Cursor _cursor) {
    final int _cursorIndexOfAppointmentId = _cursor.getColumnIndex("appointment_id");
    final int _cursorIndexOfCarMake = _cursor.getColumnIndex("car_make");
    final int _cursorIndexOfCarModel = _cursor.getColumnIndex("car_model");
    final int _cursorIndexOfVinNumber = _cursor.getColumnIndex("vin_number");
    final int _cursorIndexOfUserPhone = _cursor.getColumnIndex("user_phone");
    final int _cursorIndexOfSalesManagerName = _cursor.getColumnIndex("sales_manager_name");
    final int _cursorIndexOfInspectionType = _cursor.getColumnIndex("inspection_type");
    // info_json feeds the constructor slot that the insert adapter fills from the entity's
    // car-details value.
    final int _cursorIndexOfInfoJson = _cursor.getColumnIndex("info_json");
    final int _cursorIndexOfDateCreated = _cursor.getColumnIndex("date_created");
    final int _cursorIndexOfStatus = _cursor.getColumnIndex("status");
    final long _tmpAppointmentId;
    if (_cursorIndexOfAppointmentId == -1) {
      _tmpAppointmentId = 0;
    } else {
      _tmpAppointmentId = _cursor.getLong(_cursorIndexOfAppointmentId);
    }
    final String _tmpCarMake;
    if (_cursorIndexOfCarMake == -1) {
      _tmpCarMake = null;
    } else {
      _tmpCarMake = _cursor.getString(_cursorIndexOfCarMake);
    }
    final String _tmpCarModel;
    if (_cursorIndexOfCarModel == -1) {
      _tmpCarModel = null;
    } else {
      _tmpCarModel = _cursor.getString(_cursorIndexOfCarModel);
    }
    final String _tmpVinNumber;
    if (_cursorIndexOfVinNumber == -1) {
      _tmpVinNumber = null;
    } else {
      _tmpVinNumber = _cursor.getString(_cursorIndexOfVinNumber);
    }
    final String _tmpUserPhone;
    if (_cursorIndexOfUserPhone == -1) {
      _tmpUserPhone = null;
    } else {
      _tmpUserPhone = _cursor.getString(_cursorIndexOfUserPhone);
    }
    final String _tmpSalesManagerName;
    if (_cursorIndexOfSalesManagerName == -1) {
      _tmpSalesManagerName = null;
    } else {
      _tmpSalesManagerName = _cursor.getString(_cursorIndexOfSalesManagerName);
    }
    final String _tmpInspectionType;
    if (_cursorIndexOfInspectionType == -1) {
      _tmpInspectionType = null;
    } else {
      _tmpInspectionType = _cursor.getString(_cursorIndexOfInspectionType);
    }
    final String _tmpInfoJson;
    if (_cursorIndexOfInfoJson == -1) {
      _tmpInfoJson = null;
    } else {
      _tmpInfoJson = _cursor.getString(_cursorIndexOfInfoJson);
    }
    final Date _tmpDateCreated;
    if (_cursorIndexOfDateCreated == -1) {
      _tmpDateCreated = null;
    } else {
      _tmpDateCreated = __dBTypesConverter.getDateFromLong(_cursor.getLong(_cursorIndexOfDateCreated));
    }
    final String _tmpStatus;
    if (_cursorIndexOfStatus == -1) {
      _tmpStatus = null;
    } else {
      _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    }
    final AppointmentEntity _result = new AppointmentEntity(_tmpAppointmentId,_tmpCarMake,_tmpCarModel,_tmpVinNumber,_tmpUserPhone,_tmpSalesManagerName,_tmpInspectionType,_tmpInfoJson,_tmpDateCreated,_tmpStatus);
    return _result;
  }

  // Builds a section from the current row; section_index lands in the entity's index, and a
  // missing id column gives id 0.
  private InspectionSectionEntity __readInspectionSection(final Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfSectionId = _cursor.getColumnIndex("section_id");
    final int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
    final int _cursorIndexOfIndex = _cursor.getColumnIndex("section_index");
    final int _cursorIndexOfType = _cursor.getColumnIndex("inspection_type");
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    final String _tmpSectionId;
    if (_cursorIndexOfSectionId == -1) {
      _tmpSectionId = null;
    } else {
      _tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final int _tmpIndex;
    if (_cursorIndexOfIndex == -1) {
      _tmpIndex = 0;
    } else {
      _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
    }
    final String _tmpType;
    if (_cursorIndexOfType == -1) {
      _tmpType = null;
    } else {
      _tmpType = _cursor.getString(_cursorIndexOfType);
    }
    final InspectionSectionEntity _result = new InspectionSectionEntity(_tmpId,_tmpSectionId,_tmpTitle,_tmpIndex,_tmpType);
    return _result;
  }

  private InspectionFormFieldEntity __readInspectionFormField(final Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfFieldId = _cursor.getColumnIndex("field_id");
    // The name column fills the entity's key, the same value that loadFormField matches against
    // and the insert writes from the key getter.
    final int _cursorIndexOfKey = _cursor.getColumnIndex("name");
    final int _cursorIndexOfSortKey = _cursor.getColumnIndex("sort_key");
    final int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
    final int _cursorIndexOfType = _cursor.getColumnIndex("type");
    final int _cursorIndexOfIsActiveRule = _cursor.getColumnIndex("is_active_rule");
    final int _cursorIndexOfValues = _cursor.getColumnIndex("values");
    final int _cursorIndexOfUnits = _cursor.getColumnIndex("units");
    final int _cursorIndexOfMimeTypes = _cursor.getColumnIndex("possible_mimetypes");
    final int _cursorIndexOfIndex = _cursor.getColumnIndex("index");
    final int _cursorIndexOfInspectionType = _cursor.getColumnIndex("inspection_type");
    final int _cursorIndexOfSectionId = _cursor.getColumnIndex("section_id");
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    final int _tmpFieldId;
    if (_cursorIndexOfFieldId == -1) {
      _tmpFieldId = 0;
    } else {
      _tmpFieldId = _cursor.getInt(_cursorIndexOfFieldId);
    }
    final String _tmpKey;
    if (_cursorIndexOfKey == -1) {
      _tmpKey = null;
    } else {
      _tmpKey = _cursor.getString(_cursorIndexOfKey);
    }
    final int _tmpSortKey;
    if (_cursorIndexOfSortKey == -1) {
      _tmpSortKey = 0;
    } else {
      _tmpSortKey = _cursor.getInt(_cursorIndexOfSortKey);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpType;
    if (_cursorIndexOfType == -1) {
      _tmpType = null;
    } else {
      _tmpType = _cursor.getString(_cursorIndexOfType);
    }
    final String _tmpIsActiveRule;
    if (_cursorIndexOfIsActiveRule == -1) {
      _tmpIsActiveRule = null;
    } else {
      _tmpIsActiveRule = _cursor.getString(_cursorIndexOfIsActiveRule);
    }
    final String _tmpValues;
    if (_cursorIndexOfValues == -1) {
      _tmpValues = null;
    } else {
      _tmpValues = _cursor.getString(_cursorIndexOfValues);
    }
    final String _tmpUnits;
    if (_cursorIndexOfUnits == -1) {
      _tmpUnits = null;
    } else {
      _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
    }
    final String _tmpMimeTypes;
    if (_cursorIndexOfMimeTypes == -1) {
      _tmpMimeTypes = null;
    } else {
      _tmpMimeTypes = _cursor.getString(_cursorIndexOfMimeTypes);
    }
    final int _tmpIndex;
    if (_cursorIndexOfIndex == -1) {
      _tmpIndex = 0;
    } else {
      _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
    }
    final String _tmpInspectionType;
    if (_cursorIndexOfInspectionType == -1) {
      _tmpInspectionType = null;
    } else {
      _tmpInspectionType = _cursor.getString(_cursorIndexOfInspectionType);
    }
    final String _tmpSectionId;
    if (_cursorIndexOfSectionId == -1) {
      _tmpSectionId = null;
    } else {
      _tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
    }
    final InspectionFormFieldEntity _result = new InspectionFormFieldEntity(_tmpId,_tmpFieldId,_tmpKey,_tmpSortKey,_tmpTitle,_tmpType,_tmpIsActiveRule,_tmpValues,_tmpUnits,_tmpMimeTypes,_tmpIndex,_tmpInspectionType,_tmpSectionId);
    return _result;
  }

  // Builds a field value from the current row; the value column holds the JSON string passed to
  // the constructor as valueJson.
  private InspectionFieldValueEntity __readInspectionFieldValue(final Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfAppointmentId = _cursor.getColumnIndex("appointment_id");
    final int _cursorIndexOfSectionId = _cursor.getColumnIndex("section_id");
    final int _cursorIndexOfFieldId = _cursor.getColumnIndex("field_id");
    final int _cursorIndexOfFieldName = _cursor.getColumnIndex("field_name");
    final int _cursorIndexOfValueJson = _cursor.getColumnIndex("value");
    final int _cursorIndexOfUnitId = _cursor.getColumnIndex("unit_id");
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    final long _tmpAppointmentId;
    if (_cursorIndexOfAppointmentId == -1) {
      _tmpAppointmentId = 0;
    } else {
      _tmpAppointmentId = _cursor.getLong(_cursorIndexOfAppointmentId);
    }
    final String _tmpSectionId;
    if (_cursorIndexOfSectionId == -1) {
      _tmpSectionId = null;
    } else {
      _tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
    }
    final int _tmpFieldId;
    if (_cursorIndexOfFieldId == -1) {
      _tmpFieldId = 0;
    } else {
      _tmpFieldId = _cursor.getInt(_cursorIndexOfFieldId);
    }
    final String _tmpFieldName;
    if (_cursorIndexOfFieldName == -1) {
      _tmpFieldName = null;
    } else {
      _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
    }
    final String _tmpValueJson;
    if (_cursorIndexOfValueJson == -1) {
      _tmpValueJson = null;
    } else {
      _tmpValueJson = _cursor.getString(_cursorIndexOfValueJson);
    }
    final Integer _tmpUnitId;
    if (_cursorIndexOfUnitId == -1) {
      _tmpUnitId = null;
    } else {
      // unit_id gets an explicit isNull check so that a stored NULL stays null; without it getInt
      // would turn NULL into 0 and change the meaning.
      if (_cursor.isNull(_cursorIndexOfUnitId)) {
        _tmpUnitId = null;
      } else {
        _tmpUnitId = _cursor.getInt(_cursorIndexOfUnitId);
      }
    }
    final InspectionFieldValueEntity _result = new InspectionFieldValueEntity(_tmpId,_tmpAppointmentId,_tmpSectionId,_tmpFieldId,_tmpFieldName,_tmpValueJson,_tmpUnitId);
    return _result;
  }

  // Builds a photo from the current row; is_uploaded is read as an int and then turned into a
  // boolean.
  private InspectionPhotoEntity __readInspectionPhoto(final Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfAppointmentId = _cursor.getColumnIndex("appointment_id");
    final int _cursorIndexOfSectionId = _cursor.getColumnIndex("section_id");
    final int _cursorIndexOfFieldKey = _cursor.getColumnIndex("field_key");
    final int _cursorIndexOfFieldId = _cursor.getColumnIndex("field_id");
    final int _cursorIndexOfComment = _cursor.getColumnIndex("comment");
    final int _cursorIndexOfPath = _cursor.getColumnIndex("file_path");
    final int _cursorIndexOfUrl = _cursor.getColumnIndex("url");
    final int _cursorIndexOfIsUploaded = _cursor.getColumnIndex("is_uploaded");
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    final long _tmpAppointmentId;
    if (_cursorIndexOfAppointmentId == -1) {
      _tmpAppointmentId = 0;
    } else {
      _tmpAppointmentId = _cursor.getLong(_cursorIndexOfAppointmentId);
    }
    final String _tmpSectionId;
    if (_cursorIndexOfSectionId == -1) {
      _tmpSectionId = null;
    } else {
      _tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
    }
    final String _tmpFieldKey;
    if (_cursorIndexOfFieldKey == -1) {
      _tmpFieldKey = null;
    } else {
      _tmpFieldKey = _cursor.getString(_cursorIndexOfFieldKey);
    }
    final int _tmpFieldId;
    if (_cursorIndexOfFieldId == -1) {
      _tmpFieldId = 0;
    } else {
      _tmpFieldId = _cursor.getInt(_cursorIndexOfFieldId);
    }
    final String _tmpComment;
    if (_cursorIndexOfComment == -1) {
      _tmpComment = null;
    } else {
      _tmpComment = _cursor.getString(_cursorIndexOfComment);
    }
    final String _tmpPath;
    if (_cursorIndexOfPath == -1) {
      _tmpPath = null;
    } else {
      _tmpPath = _cursor.getString(_cursorIndexOfPath);
    }
    final String _tmpUrl;
    if (_cursorIndexOfUrl == -1) {
      _tmpUrl = null;
    } else {
      _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
    }
    final boolean _tmpIsUploaded;
    final int _tmp;
    if (_cursorIndexOfIsUploaded == -1) {
      _tmp = 0;
    } else {
      _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
    }
    // Any non-zero integer counts as uploaded: a stored 1 gives true, 0 gives false, and a missing
    // column defaults to 0 and so to false.
    _tmpIsUploaded = _tmp != 0;
    final InspectionPhotoEntity _result = new InspectionPhotoEntity(_tmpId,_tmpAppointmentId,_tmpSectionId,_tmpFieldKey,_tmpFieldId,_tmpComment,_tmpPath,_tmpUrl,_tmpIsUploaded);
    return _result;
  }
}
