/*
 * Stores and reads back Predict rows through Room. The constructor builds one insertion adapter,
 * insertPredict runs that adapter inside a transaction, and loadPredicts reads every row of the
 * table into new Predict objects. Both methods work on the same RoomDatabase held in __db, and
 * each first checks that the calling thread is not inside a suspending transaction. Reads find
 * columns by name, but writes bind them by position, so the INSERT column list, the bind indexes
 * and the Predict constructor arguments must be changed together.
 */
package com.alsavo.dermadoc.data.localdb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alsavo.dermadoc.data.models.Predict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PredictDAO_Impl implements PredictDAO {
  /**
   * The database that every statement and transaction here runs against; it is passed in and never
   * closed by this class.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO instance, so the INSERT statement is prepared by the adapter and reused
   * across calls to insertPredict.
   */
  private final EntityInsertionAdapter<Predict> __insertionAdapterOfPredict;

  public PredictDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPredict = new EntityInsertionAdapter<Predict>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that breaks a uniqueness constraint on the table delete the
        // existing row and write this one, instead of failing. The 23 placeholders map one to one,
        // in order, to bind indexes 1 through 23 below.
        return "INSERT OR REPLACE INTO `Predict` (`atlas_page_link`,`check_cx`,`check_cy`,`check_cz`,`check_datetime`,`check_id`,`clas`,`class_raw`,`colored_s3_url`,`description`,`desease`,`high_risk_prob`,`image_url`,`lesion_code`,`masked_s3_url`,`patient_id`,`prob`,`risk_level`,`s3_name`,`s3_url`,`short_recommendation`,`uid`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Predict value) {
        if (value.getAtlas_page_link() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAtlas_page_link());
        }
        // int fields cannot be null, so they are widened to long and bound directly, with no null
        // check.
        stmt.bindLong(2, value.getCheck_cx());
        stmt.bindLong(3, value.getCheck_cy());
        stmt.bindLong(4, value.getCheck_cz());
        if (value.getCheck_datetime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCheck_datetime());
        }
        stmt.bindLong(6, value.getCheck_id());
        if (value.getClas() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClas());
        }
        if (value.getClass_raw() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClass_raw());
        }
        if (value.getColored_s3_url() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColored_s3_url());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        if (value.getDesease() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDesease());
        }
        // Bound as a floating-point value; loadPredicts reads it back with getDouble.
        stmt.bindDouble(12, value.getHigh_risk_prob());
        if (value.getImage_url() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImage_url());
        }
        if (value.getLesion_code() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLesion_code());
        }
        if (value.getMasked_s3_url() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMasked_s3_url());
        }
        if (value.getPatient_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPatient_id());
        }
        // prob is an int, unlike high_risk_prob, and is read back with getInt, so it round-trips
        // only as a whole number.
        stmt.bindLong(17, value.getProb());
        if (value.getRisk_level() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRisk_level());
        }
        if (value.getS3_name() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getS3_name());
        }
        if (value.getS3_url() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getS3_url());
        }
        if (value.getShort_recommendation() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getShort_recommendation());
        }
        if (value.getUid() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUid());
        }
        // id is bound last, at position 23, because `id` is the last name in the column list of
        // the INSERT.
        stmt.bindLong(23, value.getId());
      }
    };
  }

  @Override
  public void insertPredict(final Predict predict) {
    // Fails fast if this blocking call is made from inside a suspending transaction on this
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPredict.insert(predict);
      // Marking success before endTransaction is what commits the write. If insert throws, this
      // line is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Predict> loadPredicts() {
    final String _sql = "SELECT * FROM predict";
    // Takes a pooled query object with zero bind arguments. It must be handed back with release,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly rather than copied first, and null means the query
    // takes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order of columns in
      // the table does not matter. A missing column throws here, before any row is read.
      final int _cursorIndexOfAtlasPageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "atlas_page_link");
      final int _cursorIndexOfCheckCx = CursorUtil.getColumnIndexOrThrow(_cursor, "check_cx");
      final int _cursorIndexOfCheckCy = CursorUtil.getColumnIndexOrThrow(_cursor, "check_cy");
      final int _cursorIndexOfCheckCz = CursorUtil.getColumnIndexOrThrow(_cursor, "check_cz");
      final int _cursorIndexOfCheckDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_datetime");
      final int _cursorIndexOfCheckId = CursorUtil.getColumnIndexOrThrow(_cursor, "check_id");
      final int _cursorIndexOfClas = CursorUtil.getColumnIndexOrThrow(_cursor, "clas");
      final int _cursorIndexOfClassRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "class_raw");
      final int _cursorIndexOfColoredS3Url = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_s3_url");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDesease = CursorUtil.getColumnIndexOrThrow(_cursor, "desease");
      final int _cursorIndexOfHighRiskProb = CursorUtil.getColumnIndexOrThrow(_cursor, "high_risk_prob");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfLesionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lesion_code");
      final int _cursorIndexOfMaskedS3Url = CursorUtil.getColumnIndexOrThrow(_cursor, "masked_s3_url");
      final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_id");
      final int _cursorIndexOfProb = CursorUtil.getColumnIndexOrThrow(_cursor, "prob");
      final int _cursorIndexOfRiskLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "risk_level");
      final int _cursorIndexOfS3Name = CursorUtil.getColumnIndexOrThrow(_cursor, "s3_name");
      final int _cursorIndexOfS3Url = CursorUtil.getColumnIndexOrThrow(_cursor, "s3_url");
      final int _cursorIndexOfShortRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "short_recommendation");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized to the row count up front. An empty table yields an empty list, not null.
      final List<Predict> _result = new ArrayList<Predict>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Predict _item;
        final String _tmpAtlas_page_link;
        // getString returns null for a NULL column, so nullable text fields round-trip as null.
        _tmpAtlas_page_link = _cursor.getString(_cursorIndexOfAtlasPageLink);
        final int _tmpCheck_cx;
        // A NULL stored in an int column comes back from the cursor as 0.
        _tmpCheck_cx = _cursor.getInt(_cursorIndexOfCheckCx);
        final int _tmpCheck_cy;
        _tmpCheck_cy = _cursor.getInt(_cursorIndexOfCheckCy);
        final int _tmpCheck_cz;
        _tmpCheck_cz = _cursor.getInt(_cursorIndexOfCheckCz);
        final String _tmpCheck_datetime;
        _tmpCheck_datetime = _cursor.getString(_cursorIndexOfCheckDatetime);
        final int _tmpCheck_id;
        _tmpCheck_id = _cursor.getInt(_cursorIndexOfCheckId);
        final String _tmpClas;
        _tmpClas = _cursor.getString(_cursorIndexOfClas);
        final String _tmpClass_raw;
        _tmpClass_raw = _cursor.getString(_cursorIndexOfClassRaw);
        final String _tmpColored_s3_url;
        _tmpColored_s3_url = _cursor.getString(_cursorIndexOfColoredS3Url);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpDesease;
        _tmpDesease = _cursor.getString(_cursorIndexOfDesease);
        final double _tmpHigh_risk_prob;
        _tmpHigh_risk_prob = _cursor.getDouble(_cursorIndexOfHighRiskProb);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpLesion_code;
        _tmpLesion_code = _cursor.getString(_cursorIndexOfLesionCode);
        final String _tmpMasked_s3_url;
        _tmpMasked_s3_url = _cursor.getString(_cursorIndexOfMaskedS3Url);
        final String _tmpPatient_id;
        _tmpPatient_id = _cursor.getString(_cursorIndexOfPatientId);
        final int _tmpProb;
        _tmpProb = _cursor.getInt(_cursorIndexOfProb);
        final String _tmpRisk_level;
        _tmpRisk_level = _cursor.getString(_cursorIndexOfRiskLevel);
        final String _tmpS3_name;
        _tmpS3_name = _cursor.getString(_cursorIndexOfS3Name);
        final String _tmpS3_url;
        _tmpS3_url = _cursor.getString(_cursorIndexOfS3Url);
        final String _tmpShort_recommendation;
        _tmpShort_recommendation = _cursor.getString(_cursorIndexOfShortRecommendation);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final long _tmpId;
        // id is read with getLong, while the other integer columns are read with getInt.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Arguments are passed by position, so this order must match the Predict constructor
        // exactly. A swap between two String fields would compile but mix up their data.
        _item = new Predict(_tmpAtlas_page_link,_tmpCheck_cx,_tmpCheck_cy,_tmpCheck_cz,_tmpCheck_datetime,_tmpCheck_id,_tmpClas,_tmpClass_raw,_tmpColored_s3_url,_tmpDescription,_tmpDesease,_tmpHigh_risk_prob,_tmpImage_url,_tmpLesion_code,_tmpMasked_s3_url,_tmpPatient_id,_tmpProb,_tmpRisk_level,_tmpS3_name,_tmpS3_url,_tmpShort_recommendation,_tmpUid,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is always closed and the query is always
      // returned to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Room's generated LocalDB_Impl asks each DAO for the type converters it uses: this one uses none.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
