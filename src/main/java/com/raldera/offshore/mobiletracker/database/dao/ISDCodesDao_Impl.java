/*
 * Reads and writes rows of the isdcodes table through one RoomDatabase, with every call blocking
 * the calling thread. Inserts go through an adapter built once in the constructor, whose statement
 * text and bind order must match the five columns id, country, isdcode, alpha2 and alpha3. Each
 * query takes a pooled statement, runs it to a cursor and copies rows into ISDCodesEntity objects.
 * It then closes the cursor and releases the statement in a finally block.
 */
package com.raldera.offshore.mobiletracker.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room 2.3 style implementation of ISDCodesDao. The statements run against the table that
 * MobileTrackerDatabase_Impl creates (`isdcodes`); values are bound as parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ISDCodesDao_Impl implements ISDCodesDao {
  private final RoomDatabase __db;

  // Reused for every insert: it compiles the text from createQuery and fills the placeholders
  // through bind.
  private final EntityInsertionAdapter<ISDCodesEntity> __insertionAdapterOfISDCodesEntity;

  public ISDCodesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfISDCodesEntity = new EntityInsertionAdapter<ISDCodesEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a uniqueness conflict, such as an existing id, deletes the old row
        // and writes the new one, so inserting the same list twice updates it rather than failing;
        // the id is bound as given, so 0 is stored as 0.
        return "INSERT OR REPLACE INTO `isdcodes` (`id`,`country`,`isdcode`,`alpha2`,`alpha3`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ISDCodesEntity value) {
        // Placeholders are 1-based and follow the column order of the INSERT text; each nullable
        // string is bound as SQL NULL when its getter returns null, because bindString does not
        // take null.
        stmt.bindLong(1, value.getId());
        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }
        if (value.getIsdcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIsdcode());
        }
        if (value.getAlpha2() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlpha2());
        }
        if (value.getAlpha3() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlpha3());
        }
      }
    };
  }

  @Override
  public void insertISDCode(final ISDCodesEntity entity) {
    // Room's check against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfISDCodesEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getTotalIsdCode() {
    // count(*) yields one row even for an empty table, so the result is 0 there.
    final String _sql = "SELECT count(*) FROM isdcodes";
    // Pooled statement with no arguments; the finally block releases it only after the cursor is
    // closed.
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
  public List<ISDCodesEntity> getAllIsdCode() {
    // Sorted by country; SQLite places NULL countries first in ascending order.
    final String _sql = "SELECT * FROM isdcodes ORDER BY country";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop, so the column order of SELECT * does not
      // matter; a missing column throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfIsdcode = CursorUtil.getColumnIndexOrThrow(_cursor, "isdcode");
      final int _cursorIndexOfAlpha2 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha2");
      final int _cursorIndexOfAlpha3 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha3");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<ISDCodesEntity> _result = new ArrayList<ISDCodesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ISDCodesEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCountry;
        // A SQL NULL becomes a Java null for each text column, while the id is read with getInt.
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpIsdcode;
        if (_cursor.isNull(_cursorIndexOfIsdcode)) {
          _tmpIsdcode = null;
        } else {
          _tmpIsdcode = _cursor.getString(_cursorIndexOfIsdcode);
        }
        final String _tmpAlpha2;
        if (_cursor.isNull(_cursorIndexOfAlpha2)) {
          _tmpAlpha2 = null;
        } else {
          _tmpAlpha2 = _cursor.getString(_cursorIndexOfAlpha2);
        }
        final String _tmpAlpha3;
        if (_cursor.isNull(_cursorIndexOfAlpha3)) {
          _tmpAlpha3 = null;
        } else {
          _tmpAlpha3 = _cursor.getString(_cursorIndexOfAlpha3);
        }
        // Arguments go in the order id, country, isdcode, alpha2, alpha3; swapping two of the
        // strings would still compile but mix the columns.
        _item = new ISDCodesEntity(_tmpId,_tmpCountry,_tmpIsdcode,_tmpAlpha2,_tmpAlpha3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ISDCodesEntity getISDCodebyAlpha2(final String alpha2) {
    // With alpha2 null, the bound NULL makes the test `alpha2 = NULL`, which SQL never treats as
    // true. getISDCodebyAlpha2(null) therefore returns null.
    final String _sql = "SELECT * FROM isdcodes WHERE alpha2= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (alpha2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, alpha2);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfIsdcode = CursorUtil.getColumnIndexOrThrow(_cursor, "isdcode");
      final int _cursorIndexOfAlpha2 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha2");
      final int _cursorIndexOfAlpha3 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha3");
      final ISDCodesEntity _result;
      // Only the first matching row is used; with no ORDER BY, SQLite decides which of several
      // rows sharing an alpha2 comes first.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpIsdcode;
        if (_cursor.isNull(_cursorIndexOfIsdcode)) {
          _tmpIsdcode = null;
        } else {
          _tmpIsdcode = _cursor.getString(_cursorIndexOfIsdcode);
        }
        final String _tmpAlpha2;
        if (_cursor.isNull(_cursorIndexOfAlpha2)) {
          _tmpAlpha2 = null;
        } else {
          _tmpAlpha2 = _cursor.getString(_cursorIndexOfAlpha2);
        }
        final String _tmpAlpha3;
        if (_cursor.isNull(_cursorIndexOfAlpha3)) {
          _tmpAlpha3 = null;
        } else {
          _tmpAlpha3 = _cursor.getString(_cursorIndexOfAlpha3);
        }
        _result = new ISDCodesEntity(_tmpId,_tmpCountry,_tmpIsdcode,_tmpAlpha2,_tmpAlpha3);
      } else {
        // No match gives null, which callers must check for.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every column maps to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
