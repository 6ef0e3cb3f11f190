/*
 * Stores city and stdcode string pairs in the stdcodes table and reads them back as a count or as
 * a list sorted by city. Inserts go through one adapter built in the constructor, whose
 * placeholders must follow the column order id, city, stdcode. Each read takes a pooled statement,
 * copies the cursor into STDCodesEntity objects and then closes the cursor and releases the
 * statement in finally.
 */
package com.raldera.offshore.mobiletracker.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room 2.3 style implementation of STDCodesDao. The statements run against the table that
 * MobileTrackerDatabase_Impl creates (`stdcodes`); values are bound as parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class STDCodesDao_Impl implements STDCodesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<STDCodesEntity> __insertionAdapterOfSTDCodesEntity;

  public STDCodesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSTDCodesEntity = new EntityInsertionAdapter<STDCodesEntity>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict such as an existing id, OR REPLACE swaps in the new row instead
        // of failing. The id is bound as given, with no nullif, so 0 is stored as 0.
        return "INSERT OR REPLACE INTO `stdcodes` (`id`,`city`,`stdcode`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, STDCodesEntity value) {
        // Null strings are bound as SQL NULL, because bindString does not take null.
        stmt.bindLong(1, value.getId());
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getStdcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStdcode());
        }
      }
    };
  }

  @Override
  public void insertSTDCodes(final STDCodesEntity entity) {
    // A throwing insert leaves the transaction unmarked, so endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSTDCodesEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getTotalSTDCode() {
    // One row even for an empty table, which gives 0.
    final String _sql = "SELECT count(*) FROM stdcodes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<STDCodesEntity> getAllSTDCodes() {
    // Sorted by city, with NULL cities first in SQLite's ascending order.
    final String _sql = "SELECT * FROM stdcodes ORDER BY city";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once per query; a missing column throws rather than reading the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfStdcode = CursorUtil.getColumnIndexOrThrow(_cursor, "stdcode");
      // Sized to the row count; no rows gives an empty list, never null.
      final List<STDCodesEntity> _result = new ArrayList<STDCodesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final STDCodesEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCity;
        // SQL NULL maps to a Java null for both text columns.
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpStdcode;
        if (_cursor.isNull(_cursorIndexOfStdcode)) {
          _tmpStdcode = null;
        } else {
          _tmpStdcode = _cursor.getString(_cursorIndexOfStdcode);
        }
        // Arguments go in the order id, city, stdcode; swapping the two strings would compile but
        // mix the columns.
        _item = new STDCodesEntity(_tmpId,_tmpCity,_tmpStdcode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
