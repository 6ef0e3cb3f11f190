/*
 * Stores text colour rows in the text_color table, each an id and an int colour code, and returns
 * only the row with the highest id as the list. Inserts run inside a transaction through an
 * adapter created once. Each read acquires a pooled statement and maps the cursor, then closes the
 * cursor and releases the statement in finally.
 */
package com.raldera.offshore.mobiletracker.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room 2.3 style implementation of TextColorDao. The statements run against the table that
 * MobileTrackerDatabase_Impl creates (`text_color`); values are bound as parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TextColorDao_Impl implements TextColorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TextColorEntity> __insertionAdapterOfTextColorEntity;

  public TextColorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTextColorEntity = new EntityInsertionAdapter<TextColorEntity>(__db) {
      @Override
      public String createQuery() {
        // With nullif, an id of 0 is sent as NULL, so SQLite assigns the key when id is an INTEGER
        // PRIMARY KEY; a non-zero id replaces the row that has it.
        return "INSERT OR REPLACE INTO `text_color` (`id`,`color_code`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextColorEntity value) {
        stmt.bindLong(1, value.getId());
        // Widened from int, so a colour int with the top bit set stays negative and reads back the
        // same.
        stmt.bindLong(2, value.getColor_code());
      }
    };
  }

  @Override
  public void insertTextColor(final TextColorEntity entity) {
    // The insert is committed only if it returns normally; an exception rolls it back in
    // endTransaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTextColorEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getTotalTextColor() {
    // count(*) returns one row on an empty table too, so the result there is 0.
    final String _sql = "SELECT count(*) FROM text_color";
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
  public List<TextColorEntity> getAllTextColor() {
    // Returns at most one row. Rows with ids 3 and 9 yield a one-element list holding id 9, and no
    // rows yield an empty list.
    final String _sql = "SELECT * FROM text_color ORDER BY id desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColor_code = CursorUtil.getColumnIndexOrThrow(_cursor, "color_code");
      final List<TextColorEntity> _result = new ArrayList<TextColorEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TextColorEntity _item;
        final int _tmpColor_code;
        // The constructor takes only the colour code; the id follows through setId.
        _tmpColor_code = _cursor.getInt(_cursorIndexOfColor_code);
        _item = new TextColorEntity(_tmpColor_code);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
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
