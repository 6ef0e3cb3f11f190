/*
 * Implements the Room database behind MobileTrackerDatabase with four tables: country dialling
 * codes, city codes, and two single-integer colour tables. createOpenHelper supplies a
 * RoomOpenHelper delegate that creates, drops and checks the schema, so the helper drives table
 * creation, migration hooks and the schema check before any DAO runs queries. Each DAO getter
 * builds its implementation lazily on first use and caches it in a volatile field.
 * createInvalidationTracker lists the same four table names, so writes to them notify observers.
 * clearAllTables empties all four tables in one transaction.
 */
package com.raldera.offshore.mobiletracker.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.raldera.offshore.mobiletracker.database.dao.ISDCodesDao;
import com.raldera.offshore.mobiletracker.database.dao.ISDCodesDao_Impl;
import com.raldera.offshore.mobiletracker.database.dao.PrimaryColorDao;
import com.raldera.offshore.mobiletracker.database.dao.PrimaryColorDao_Impl;
import com.raldera.offshore.mobiletracker.database.dao.STDCodesDao;
import com.raldera.offshore.mobiletracker.database.dao.STDCodesDao_Impl;
import com.raldera.offshore.mobiletracker.database.dao.TextColorDao;
import com.raldera.offshore.mobiletracker.database.dao.TextColorDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MobileTrackerDatabase_Impl extends MobileTrackerDatabase {
  /**
   * Cached DAO, null until the first isdCodesDAO call; volatile so a DAO built on one thread is
   * seen fully built by the others.
   */
  private volatile ISDCodesDao _iSDCodesDao;

  private volatile STDCodesDao _sTDCodesDao;

  private volatile PrimaryColorDao _primaryColorDao;

  private volatile TextColorDao _textColorDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The string passed after the delegate must equal the
    // identity_hash written into room_master_table by createAllTables, or Room refuses to open the
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id columns of isdcodes and stdcodes have no AUTOINCREMENT, so rows must be inserted
        // with explicit ids. A duplicate id breaks the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `isdcodes` (`id` INTEGER NOT NULL, `country` TEXT NOT NULL, `isdcode` TEXT NOT NULL, `alpha2` TEXT NOT NULL, `alpha3` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stdcodes` (`id` INTEGER NOT NULL, `city` TEXT NOT NULL, `stdcode` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Both colour tables use AUTOINCREMENT, so SQLite assigns ids and does not reuse ids of
        // deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `primary_color` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `color_code` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `text_color` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `color_code` INTEGER NOT NULL)");
        // room_master_table holds one row with id 42 carrying the schema hash. INSERT OR REPLACE
        // overwrites that row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f033e1c95457b7097643bc4bc76e7a18')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped. room_master_table stays and is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `isdcodes`");
        _db.execSQL("DROP TABLE IF EXISTS `stdcodes`");
        _db.execSQL("DROP TABLE IF EXISTS `primary_color`");
        _db.execSQL("DROP TABLE IF EXISTS `text_color`");
        // Registered callbacks are told about the destructive migration after the drops, so they
        // see the emptied schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only when the file is first created, after the tables exist, and forwards the
        // event to each registered callback in order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and the invalidation tracker set up before user callbacks run, so
        // any query a callback makes is tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Sync triggers for full-text tables are removed before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns mirror the CREATE statement: Column(name, type, notNull,
        // primaryKeyPosition, default, origin). id has key position 1, every other column has 0,
        // and no column has a default.
        final HashMap<String, TableInfo.Column> _columnsIsdcodes = new HashMap<String, TableInfo.Column>(5);
        _columnsIsdcodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIsdcodes.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIsdcodes.put("isdcode", new TableInfo.Column("isdcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIsdcodes.put("alpha2", new TableInfo.Column("alpha2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIsdcodes.put("alpha3", new TableInfo.Column("alpha3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIsdcodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIsdcodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIsdcodes = new TableInfo("isdcodes", _columnsIsdcodes, _foreignKeysIsdcodes, _indicesIsdcodes);
        // TableInfo.read takes the actual columns, foreign keys and indices from SQLite; equals
        // compares them as a whole with the expected description.
        final TableInfo _existingIsdcodes = TableInfo.read(_db, "isdcodes");
        if (! _infoIsdcodes.equals(_existingIsdcodes)) {
          // On a mismatch the method returns at once, so the later tables are not checked. The
          // message shows both the expected and the found description for the failing table.
          return new RoomOpenHelper.ValidationResult(false, "isdcodes(com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity).\n"
                  + " Expected:\n" + _infoIsdcodes + "\n"
                  + " Found:\n" + _existingIsdcodes);
        }
        // The stdcodes check follows the same steps with its three non-null columns.
        final HashMap<String, TableInfo.Column> _columnsStdcodes = new HashMap<String, TableInfo.Column>(3);
        _columnsStdcodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStdcodes.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStdcodes.put("stdcode", new TableInfo.Column("stdcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStdcodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStdcodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStdcodes = new TableInfo("stdcodes", _columnsStdcodes, _foreignKeysStdcodes, _indicesStdcodes);
        final TableInfo _existingStdcodes = TableInfo.read(_db, "stdcodes");
        if (! _infoStdcodes.equals(_existingStdcodes)) {
          return new RoomOpenHelper.ValidationResult(false, "stdcodes(com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity).\n"
                  + " Expected:\n" + _infoStdcodes + "\n"
                  + " Found:\n" + _existingStdcodes);
        }
        // AUTOINCREMENT does not appear in the expected description; the check covers only column
        // name, type, nullability and key position.
        final HashMap<String, TableInfo.Column> _columnsPrimaryColor = new HashMap<String, TableInfo.Column>(2);
        _columnsPrimaryColor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrimaryColor.put("color_code", new TableInfo.Column("color_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrimaryColor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrimaryColor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrimaryColor = new TableInfo("primary_color", _columnsPrimaryColor, _foreignKeysPrimaryColor, _indicesPrimaryColor);
        final TableInfo _existingPrimaryColor = TableInfo.read(_db, "primary_color");
        if (! _infoPrimaryColor.equals(_existingPrimaryColor)) {
          return new RoomOpenHelper.ValidationResult(false, "primary_color(com.raldera.offshore.mobiletracker.database.entitiy.PrimaryColorEntity).\n"
                  + " Expected:\n" + _infoPrimaryColor + "\n"
                  + " Found:\n" + _existingPrimaryColor);
        }
        final HashMap<String, TableInfo.Column> _columnsTextColor = new HashMap<String, TableInfo.Column>(2);
        _columnsTextColor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextColor.put("color_code", new TableInfo.Column("color_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextColor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextColor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextColor = new TableInfo("text_color", _columnsTextColor, _foreignKeysTextColor, _indicesTextColor);
        final TableInfo _existingTextColor = TableInfo.read(_db, "text_color");
        if (! _infoTextColor.equals(_existingTextColor)) {
          return new RoomOpenHelper.ValidationResult(false, "text_color(com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity).\n"
                  + " Expected:\n" + _infoTextColor + "\n"
                  + " Found:\n" + _existingTextColor);
        }
        // Validation succeeds only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f033e1c95457b7097643bc4bc76e7a18", "14b3d0d5d958e26f48cf39bfda78e76f");
    // The helper configuration takes the context and file name from the Room configuration and
    // sets the delegate above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration chooses the concrete SQLite helper; this class only
    // supplies its settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty and only the four
    // base tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "isdcodes","stdcodes","primary_color","text_color");
  }

  @Override
  public void clearAllTables() {
    // Room rejects a call from the main thread here because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, if a delete
      // throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `isdcodes`");
      _db.execSQL("DELETE FROM `stdcodes`");
      _db.execSQL("DELETE FROM `primary_color`");
      _db.execSQL("DELETE FROM `text_color`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint runs in finally, whether or not the deletes succeed, moving
      // write-ahead-log pages into the main file. The cursor is closed straight away because only
      // the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If the caller already had an outer transaction
      // open, endTransaction leaves it open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation says it needs, so Room
    // can check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ISDCodesDao.class, ISDCodesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(STDCodesDao.class, STDCodesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PrimaryColorDao.class, PrimaryColorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TextColorDao.class, TextColorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ISDCodesDao isdCodesDAO() {
    // Double-checked locking: the first read avoids the lock once the DAO exists. The second check
    // inside the lock stops two threads from both building one.
    if (_iSDCodesDao != null) {
      return _iSDCodesDao;
    } else {
      synchronized(this) {
        if(_iSDCodesDao == null) {
          _iSDCodesDao = new ISDCodesDao_Impl(this);
        }
        return _iSDCodesDao;
      }
    }
  }

  @Override
  public STDCodesDao stdCodesDAO() {
    // Same lazy caching as isdCodesDAO, using _sTDCodesDao.
    if (_sTDCodesDao != null) {
      return _sTDCodesDao;
    } else {
      synchronized(this) {
        if(_sTDCodesDao == null) {
          _sTDCodesDao = new STDCodesDao_Impl(this);
        }
        return _sTDCodesDao;
      }
    }
  }

  @Override
  public PrimaryColorDao primaryColorDao() {
    // Same lazy caching, using _primaryColorDao; the lock is this database object, shared with the
    // other getters.
    if (_primaryColorDao != null) {
      return _primaryColorDao;
    } else {
      synchronized(this) {
        if(_primaryColorDao == null) {
          _primaryColorDao = new PrimaryColorDao_Impl(this);
        }
        return _primaryColorDao;
      }
    }
  }

  @Override
  public TextColorDao textColorDao() {
    // Same pattern for _textColorDao; every DAO built here is given this database instance.
    if (_textColorDao != null) {
      return _textColorDao;
    } else {
      synchronized(this) {
        if(_textColorDao == null) {
          _textColorDao = new TextColorDao_Impl(this);
        }
        return _textColorDao;
      }
    }
  }
}
