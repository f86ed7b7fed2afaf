/*
 * Stores and reads tracking rows in the SQLite table tracking_entity through Room, with one class
 * holding every SQL statement and the code that binds entity fields to it and reads them back.
 * Writes are batch insert-or-replace, a status-only update, deleting every row up to an id, and
 * clearing the table. Reads come back as RxJava Maybe values that query only when subscribed, and
 * both read paths build entities through the same column-by-name mapper. The extras Bundle is
 * stored as JSON text, converted both ways by one shared BundleConverter.
 */
package com.cyvatix.app.tracking.repository;

import android.database.Cursor;
import android.os.Bundle;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Hand-written in the form Room's annotation processor generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackingDao_Impl implements TrackingDao {
  // Database that every adapter and statement below is bound to; it also opens and closes the
  // transactions each method runs in.
  private final RoomDatabase __db;

  // Batch insert adapter whose bind order must match the 21 placeholders of its INSERT text one
  // for one.
  private final EntityInsertionAdapter<TrackingEntity> __insertionAdapterOfTrackingEntity;

  // One converter instance shared by the insert binding and the row reader, so extras are written
  // and read by the same JSON mapping.
  private final BundleConverter __bundleConverter = new BundleConverter();

  // Update adapter taking the narrower TrackingStatusEntity, which touches only status and keys
  // the row by trackingId.
  private final EntityDeletionOrUpdateAdapter<TrackingStatusEntity> __updateAdapterOfTrackingStatusEntityAsTrackingEntity;

  // Shared statements are compiled once and handed out by acquire/release, so each use must
  // release what it acquired.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTracking;

  private final SharedSQLiteStatement __preparedStmtOfClearTrackings;

  // Only builds the adapters; no SQL is compiled until the first insert, update or delete uses it.
  public TrackingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackingEntity = new EntityInsertionAdapter<TrackingEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique key replaces it
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `tracking_entity` (`tracking_id`,`user_phone`,`user_id`,`inspection_type`,`inspection_id`,`info_json`,`status`,`provider`,`time`,`elapsed_realtime_nanos`,`elapsed_realtime_uncertainty_nanos`,`latitude`,`longitude`,`altitude`,`speed`,`bearing`,`horizontal_accuracy_meters`,`vertical_accuracy_meters`,`speed_accuracy_meters_per_second`,`bearing_accuracy_degrees`,`extras`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackingEntity value) {
        // Non-null getters bind directly, while each nullable getter binds SQL NULL when it
        // returns null.
        stmt.bindLong(1, value.getTrackingId());
        if (value.getUserPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserPhone());
        }
        stmt.bindLong(3, value.getUserId());
        if (value.getInspectionType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInspectionType());
        }
        if (value.getInspectionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getInspectionId());
        }
        if (value.getInfoJson() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getInfoJson());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProvider());
        }
        stmt.bindLong(9, value.getTime());
        stmt.bindLong(10, value.getElapsedRealtimeNanos());
        stmt.bindDouble(11, value.getElapsedRealtimeUncertaintyNanos());
        stmt.bindDouble(12, value.getLatitude());
        stmt.bindDouble(13, value.getLongitude());
        stmt.bindDouble(14, value.getAltitude());
        // Speed and the accuracy fields are bound as doubles but read back as floats in the row
        // reader.
        stmt.bindDouble(15, value.getSpeed());
        stmt.bindDouble(16, value.getBearing());
        stmt.bindDouble(17, value.getHorizontalAccuracyMeters());
        stmt.bindDouble(18, value.getVerticalAccuracyMeters());
        stmt.bindDouble(19, value.getSpeedAccuracyMetersPerSecond());
        stmt.bindDouble(20, value.getBearingAccuracyDegrees());
        // Extras go in as JSON text in the last column; a null string from the converter is stored
        // as NULL.
        final String _tmp = __bundleConverter.getJsonStringFromBundle(value.getExtras());
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
      }
    };
    this.__updateAdapterOfTrackingStatusEntityAsTrackingEntity = new EntityDeletionOrUpdateAdapter<TrackingStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // tracking_id is set to the value it is matched on, so in effect only status changes; a
        // trackingId with no row updates nothing and raises no error.
        return "UPDATE OR ABORT `tracking_entity` SET `tracking_id` = ?,`status` = ? WHERE `tracking_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackingStatusEntity value) {
        stmt.bindLong(1, value.getTrackingId());
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStatus());
        }
        stmt.bindLong(3, value.getTrackingId());
      }
    };
    this.__preparedStmtOfDeleteTracking = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tracking_entity WHERE tracking_id <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearTrackings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tracking_entity";
        return _query;
      }
    };
  }

  @Override
  public void saveTrackings(final List<TrackingEntity> trackings) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so a failure on any element rolls back every insert
    // from the same call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackingEntity.insert(trackings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable updateTrackingStatus(final TrackingStatusEntity tracking) {
    // Lazy: nothing touches the database until the Completable is subscribed, and each
    // subscription runs the update again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTrackingStatusEntityAsTrackingEntity.handle(tracking);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteTracking(final long trackingId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTracking.acquire();
    int _argIndex = 1;
    // Deletes every row whose id is at most trackingId, not just one: with ids 3, 5 and 8, passing
    // 5 removes 3 and 5 and keeps 8.
    _stmt.bindLong(_argIndex, trackingId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement goes back even when the delete throws.
      __preparedStmtOfDeleteTracking.release(_stmt);
    }
  }

  @Override
  public void clearTrackings() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTrackings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTrackings.release(_stmt);
    }
  }

  @Override
  public Maybe<TrackingEntity> getTracking(final long id) {
    // Matches rows with id at least the argument, and with no ORDER BY the first row returned is
    // whatever SQLite yields first.
    final String _sql = "SELECT * FROM tracking_entity WHERE tracking_id >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // A null result makes Maybe.fromCallable complete empty, so an empty match gives an empty
    // Maybe instead of an error.
    return Maybe.fromCallable(new Callable<TrackingEntity>() {
      @Override
      public TrackingEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final TrackingEntity _result;
          if(_cursor.moveToFirst()) {
            _result = __readTracking(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage collected, which keeps the
      // bound statement usable for every subscription to the same Maybe.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<TrackingEntity>> getTrackings() {
    // Returns at most the 150 lowest ids in ascending order; an empty table yields an empty list,
    // not an empty Maybe.
    final String _sql = "SELECT * FROM tracking_entity ORDER BY tracking_id ASC LIMIT 150";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<TrackingEntity>>() {
      @Override
      public List<TrackingEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Cursor count only presizes the list; rows are still added one at a time as the cursor
          // advances.
          final List<TrackingEntity> _result = new ArrayList<TrackingEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__readTracking(_cursor));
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

  // Reads the cursor's current row, so the caller must have moved it onto a row; indexes are
  // looked up by name each call, which works with SELECT * and throws if a column is gone.
  private TrackingEntity __readTracking(final Cursor _cursor) {
    final int _cursorIndexOfTrackingId = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_id");
    final int _cursorIndexOfUserPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "user_phone");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfInspectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "inspection_type");
    final int _cursorIndexOfInspectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "inspection_id");
    final int _cursorIndexOfInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "info_json");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final int _cursorIndexOfElapsedRealtimeNanos = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed_realtime_nanos");
    final int _cursorIndexOfElapsedRealtimeUncertaintyNanos = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsed_realtime_uncertainty_nanos");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
    final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
    final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
    final int _cursorIndexOfHorizontalAccuracyMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontal_accuracy_meters");
    final int _cursorIndexOfVerticalAccuracyMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "vertical_accuracy_meters");
    final int _cursorIndexOfSpeedAccuracyMetersPerSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_accuracy_meters_per_second");
    final int _cursorIndexOfBearingAccuracyDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing_accuracy_degrees");
    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
    final long _tmpTrackingId = _cursor.getLong(_cursorIndexOfTrackingId);
    // Only text columns and inspection_id check for NULL; the other columns are read straight into
    // primitives.
    final String _tmpUserPhone = _cursor.isNull(_cursorIndexOfUserPhone) ? null : _cursor.getString(_cursorIndexOfUserPhone);
    final long _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
    final String _tmpInspectionType = _cursor.isNull(_cursorIndexOfInspectionType) ? null : _cursor.getString(_cursorIndexOfInspectionType);
    final Long _tmpInspectionId = _cursor.isNull(_cursorIndexOfInspectionId) ? null : _cursor.getLong(_cursorIndexOfInspectionId);
    final String _tmpInfoJson = _cursor.isNull(_cursorIndexOfInfoJson) ? null : _cursor.getString(_cursorIndexOfInfoJson);
    final String _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : _cursor.getString(_cursorIndexOfStatus);
    final String _tmpProvider = _cursor.isNull(_cursorIndexOfProvider) ? null : _cursor.getString(_cursorIndexOfProvider);
    final long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
    final long _tmpElapsedRealtimeNanos = _cursor.getLong(_cursorIndexOfElapsedRealtimeNanos);
    final double _tmpElapsedRealtimeUncertaintyNanos = _cursor.getDouble(_cursorIndexOfElapsedRealtimeUncertaintyNanos);
    final double _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
    final double _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
    final double _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
    final float _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
    final float _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
    final float _tmpHorizontalAccuracyMeters = _cursor.getFloat(_cursorIndexOfHorizontalAccuracyMeters);
    final float _tmpVerticalAccuracyMeters = _cursor.getFloat(_cursorIndexOfVerticalAccuracyMeters);
    final float _tmpSpeedAccuracyMetersPerSecond = _cursor.getFloat(_cursorIndexOfSpeedAccuracyMetersPerSecond);
    final float _tmpBearingAccuracyDegrees = _cursor.getFloat(_cursorIndexOfBearingAccuracyDegrees);
    final Bundle _tmpExtras;
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfExtras)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfExtras);
    }
    // The raw string, null included, is passed to the converter, which alone decides the Bundle
    // for a NULL column.
    _tmpExtras = __bundleConverter.getBundleFromJsonString(_tmp);
    final TrackingEntity _result = new TrackingEntity(_tmpTrackingId,_tmpUserPhone,_tmpUserId,_tmpInspectionType,_tmpInspectionId,_tmpInfoJson,_tmpStatus,_tmpProvider,_tmpTime,_tmpElapsedRealtimeNanos,_tmpElapsedRealtimeUncertaintyNanos,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpSpeed,_tmpBearing,_tmpHorizontalAccuracyMeters,_tmpVerticalAccuracyMeters,_tmpSpeedAccuracyMetersPerSecond,_tmpBearingAccuracyDegrees,_tmpExtras);
    return _result;
  }

  // Empty because the Bundle converter is created directly in this class rather than supplied from
  // outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
