/*
 * Backs AppDatabase for Room. createOpenDelegate supplies the SQL that creates, drops and
 * validates the three tables at version 1. createInvalidationTracker registers the same tables for
 * change observation, and the DAO getters build each DAO implementation lazily against this
 * database. Opening succeeds only when both the stored hash and onValidateSchema agree with the
 * entities. No auto-migrations or specs exist, so schema changes reach devices only through the
 * destructive fallback set in AppDatabase.
 */
package ru.calbero.videos.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AppDatabase: creates and checks the schema of version 1 and hands out the DAOs.
 * Room.databaseBuilder finds this class by name, so it keeps a public no-arg constructor.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // MD5 of the three CREATE TABLE statements below. It is stored in room_master_table on
  // creation and compared on every open, so it must change together with the schema.
  private static final String IDENTITY_HASH = "c83379857a50f720ed7a1a5fb6bc08b8";

  // volatile, so a DAO published inside the synchronized block is visible to threads taking the
  // lock-free path in the getter.
  private volatile ItemDao _itemDao;

  private volatile UserStateDao _userStateDao;

  private volatile VideoCacheDao _videoCacheDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1 must equal the version in AppDatabase's @Database annotation. The hash is passed
    // as both the current and the legacy identity.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Types and NOT NULL flags must match the items columns in onValidateSchema exactly, for
        // example url is TEXT and nullable in both places. AUTOINCREMENT means SQLite never reuses
        // the id of a deleted row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lid` INTEGER NOT NULL, `status` INTEGER NOT NULL, `liked` INTEGER NOT NULL, `url` TEXT, `razdel` INTEGER NOT NULL, `time` TEXT, `logo` TEXT, `page` INTEGER NOT NULL, `position` INTEGER NOT NULL, `pageUrl` TEXT)");
        // sectionType is the primary key and has no AUTOINCREMENT, so each section value has at
        // most one user_state row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_state` (`sectionType` INTEGER NOT NULL, `lastId` INTEGER NOT NULL, `lastDate` TEXT, PRIMARY KEY(`sectionType`))");
        // videoId is the key, so each video has at most one cache row; filePath may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `video_cache` (`videoId` INTEGER NOT NULL, `filePath` TEXT, `downloadedAt` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id with INSERT OR REPLACE keeps exactly one identity row, which is
        // overwritten whenever the tables are created.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the entity tables are dropped. room_master_table survives, and its row is replaced
        // by the INSERT OR REPLACE in createAllTables.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `items`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_state`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `video_cache`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Prepares the invalidation tracker on this connection, so observers hear about writes to
        // the three tables.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before migrating. None of the CREATE statements above defines an FTS table, so it
        // finds no sync triggers of its own.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Compares each table as it is on disk with what the entities expect; a mismatch makes Room
      // refuse to open the database.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Capacity 11 equals the number of items columns. Each Column takes a name, an affinity,
        // notNull, the position in the primary key (0 means not part of it) and a default value.
        final Map<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(11);
        // Primary key position 1 marks id as the first and only key column, matching PRIMARY KEY
        // AUTOINCREMENT in the CREATE statement.
        _columnsItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("lid", new TableInfo.Column("lid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("razdel", new TableInfo.Column("razdel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("pageUrl", new TableInfo.Column("pageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysItems = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItems = new TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems);
        // Reads the table's actual columns, foreign keys and indices from the open connection for
        // comparison.
        final TableInfo _existingItems = TableInfo.read(connection, "items");
        // Validation stops at the first table that differs. Its message prints the expected and
        // found descriptions so the mismatching column can be spotted.
        if (!_infoItems.equals(_existingItems)) {
          return new RoomOpenDelegate.ValidationResult(false, "items(ru.calbero.videos.db.ItemEntity).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        // Three columns, with sectionType at key position 1 as its PRIMARY KEY clause requires.
        final Map<String, TableInfo.Column> _columnsUserState = new HashMap<String, TableInfo.Column>(3);
        _columnsUserState.put("sectionType", new TableInfo.Column("sectionType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserState.put("lastId", new TableInfo.Column("lastId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserState.put("lastDate", new TableInfo.Column("lastDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysUserState = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUserState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserState = new TableInfo("user_state", _columnsUserState, _foreignKeysUserState, _indicesUserState);
        final TableInfo _existingUserState = TableInfo.read(connection, "user_state");
        if (!_infoUserState.equals(_existingUserState)) {
          return new RoomOpenDelegate.ValidationResult(false, "user_state(ru.calbero.videos.db.UserStateEntity).\n"
                  + " Expected:\n" + _infoUserState + "\n"
                  + " Found:\n" + _existingUserState);
        }
        // Four columns, with videoId as the single key column; only filePath may be null.
        final Map<String, TableInfo.Column> _columnsVideoCache = new HashMap<String, TableInfo.Column>(4);
        _columnsVideoCache.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCache.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCache.put("downloadedAt", new TableInfo.Column("downloadedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCache.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysVideoCache = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVideoCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoCache = new TableInfo("video_cache", _columnsVideoCache, _foreignKeysVideoCache, _indicesVideoCache);
        final TableInfo _existingVideoCache = TableInfo.read(connection, "video_cache");
        if (!_infoVideoCache.equals(_existingVideoCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "video_cache(ru.calbero.videos.db.VideoCacheEntity).\n"
                  + " Expected:\n" + _infoVideoCache + "\n"
                  + " Found:\n" + _existingVideoCache);
        }
        // Reached only when all three tables matched their entity definitions.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no database views to
    // map.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers and clearAllTables recognise only the table names listed here. A new entity table
    // has to be added here and in performClear.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "items", "user_state", "video_cache");
  }

  @Override
  public void clearAllTables() {
    // The false flag tells performClear that none of these tables has foreign keys needing special
    // handling while they are emptied.
    super.performClear(false, "items", "user_state", "video_cache");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports the type converters it needs, and Room checks them against those supplied
    // to the builder.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserStateDao.class, UserStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoCacheDao.class, VideoCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are declared.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so a version bump relies on the destructive fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ItemDao itemDao() {
    // Double-checked lazy initialisation: the unsynchronised read covers the common case, and the
    // re-check under the lock ensures only one ItemDao_Impl is ever created.
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized (this) {
        if (_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }

  @Override
  public UserStateDao userStateDao() {
    // Same double-checked pattern: at most one UserStateDao_Impl is created per database instance.
    if (_userStateDao != null) {
      return _userStateDao;
    } else {
      synchronized (this) {
        if (_userStateDao == null) {
          _userStateDao = new UserStateDao_Impl(this);
        }
        return _userStateDao;
      }
    }
  }

  @Override
  public VideoCacheDao videoCacheDao() {
    // Same pattern again, so every caller shares the single VideoCacheDao_Impl.
    if (_videoCacheDao != null) {
      return _videoCacheDao;
    } else {
      synchronized (this) {
        if (_videoCacheDao == null) {
          _videoCacheDao = new VideoCacheDao_Impl(this);
        }
        return _videoCacheDao;
      }
    }
  }
}
