/*
 * Stores and queries rows of the items table through a RoomDatabase, with each DAO method running
 * one SQL statement on a connection from DBUtil.performBlocking, which blocks the calling thread
 * until the work is done. Writes ask for a writable connection inside a transaction, and reads ask
 * for a read-only one without a transaction. Inserts and full-row updates go through two adapters
 * built once in the constructor. The other methods prepare a statement, bind arguments in
 * placeholder order, step it, copy columns into new ItemEntity objects, and close the statement in
 * a finally block. Rows are grouped by the razdel column, lid together with razdel selects rows
 * for the like and watched changes, and clearOldEntries trims the table to the 1000 highest ids.
 */
package ru.calbero.videos.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemDao_Impl implements ItemDao {
  // Every method shares this database and borrows a connection from it for each call rather than
  // holding one open.
  private final RoomDatabase __db;

  // Created once and reused by every insertItem call; the SQL text and binding order are fixed in
  // the constructor.
  private final EntityInsertAdapter<ItemEntity> __insertAdapterOfItemEntity;

  // Used by update to rewrite a whole row, found by its primary key.
  private final EntityDeleteOrUpdateAdapter<ItemEntity> __updateAdapterOfItemEntity;

  public ItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfItemEntity = new EntityInsertAdapter<ItemEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh integer primary key.
        // A new ItemEntity left with id 0 gets the next id, while id 7 is stored as 7, and OR
        // ABORT fails the insert if row 7 already exists.
        return "INSERT OR ABORT INTO `items` (`id`,`lid`,`status`,`liked`,`url`,`razdel`,`time`,`logo`,`page`,`position`,`pageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final ItemEntity entity) {
        // Indexes are 1-based and must follow the column order of the INSERT list. Int fields are
        // widened to long, and each String column is bound as NULL when its field is null.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.lid);
        statement.bindLong(3, entity.status);
        statement.bindLong(4, entity.liked);
        if (entity.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.url);
        }
        statement.bindLong(6, entity.razdel);
        if (entity.time == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.time);
        }
        if (entity.logo == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.logo);
        }
        statement.bindLong(9, entity.page);
        statement.bindLong(10, entity.position);
        if (entity.pageUrl == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.pageUrl);
        }
      }
    };
    this.__updateAdapterOfItemEntity = new EntityDeleteOrUpdateAdapter<ItemEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is found by the id in the WHERE clause, and every column, id included, is
        // overwritten. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `items` SET `id` = ?,`lid` = ?,`status` = ?,`liked` = ?,`url` = ?,`razdel` = ?,`time` = ?,`logo` = ?,`page` = ?,`position` = ?,`pageUrl` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final ItemEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.lid);
        statement.bindLong(3, entity.status);
        statement.bindLong(4, entity.liked);
        if (entity.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.url);
        }
        statement.bindLong(6, entity.razdel);
        if (entity.time == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.time);
        }
        if (entity.logo == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.logo);
        }
        statement.bindLong(9, entity.page);
        statement.bindLong(10, entity.position);
        if (entity.pageUrl == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.pageUrl);
        }
        // The twelfth placeholder is the WHERE id and takes the same value as column 1, so the
        // primary key itself never changes through this adapter.
        statement.bindLong(12, entity.id);
      }
    };
  }

  @Override
  public void insertItem(final ItemEntity row) {
    // The flags mean not read-only and inside a transaction, so the insert either completes or
    // rolls back as a single unit.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The generated id is not passed back to the caller, who must read the row again to learn
      // it.
      __insertAdapterOfItemEntity.insert(_connection, row);
      return null;
    });
  }

  @Override
  public void update(final ItemEntity item) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns the number of affected rows, but it is dropped here, so the caller is not
      // told when no row matched.
      __updateAdapterOfItemEntity.handle(_connection, item);
      return null;
    });
  }

  @Override
  public List<ItemEntity> getAllLikedRows(final int razdel) {
    // Only rows whose liked value is exactly 1 match. There is no ORDER BY, so when more than 500
    // rows match, SQLite decides which 500 come back.
    final String _sql = "SELECT * FROM items WHERE razdel = ? AND liked = 1 LIMIT 500";
    // The flags mean read-only and no transaction; the value the lambda returns becomes the
    // method's result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, razdel);
        // Column indexes are looked up by name because SELECT * fixes no column order in this
        // code; a missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lid");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLiked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liked");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfRazdel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "razdel");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logo");
        final int _columnIndexOfPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfPageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageUrl");
        final List<ItemEntity> _result = new ArrayList<ItemEntity>();
        // Each step moves to the next row until it returns false; when nothing matches, the result
        // is an empty list, never null.
        while (_stmt.step()) {
          final ItemEntity _item;
          _item = new ItemEntity();
          // Values are read as long and narrowed to int, so numbers outside the int range would
          // wrap.
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          _item.lid = (int) (_stmt.getLong(_columnIndexOfLid));
          _item.status = (int) (_stmt.getLong(_columnIndexOfStatus));
          _item.liked = (int) (_stmt.getLong(_columnIndexOfLiked));
          // Each text column is checked for NULL first, so a null field stays null instead of
          // being read as text.
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _item.url = null;
          } else {
            _item.url = _stmt.getText(_columnIndexOfUrl);
          }
          _item.razdel = (int) (_stmt.getLong(_columnIndexOfRazdel));
          if (_stmt.isNull(_columnIndexOfTime)) {
            _item.time = null;
          } else {
            _item.time = _stmt.getText(_columnIndexOfTime);
          }
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _item.logo = null;
          } else {
            _item.logo = _stmt.getText(_columnIndexOfLogo);
          }
          _item.page = (int) (_stmt.getLong(_columnIndexOfPage));
          _item.position = (int) (_stmt.getLong(_columnIndexOfPosition));
          if (_stmt.isNull(_columnIndexOfPageUrl)) {
            _item.pageUrl = null;
          } else {
            _item.pageUrl = _stmt.getText(_columnIndexOfPageUrl);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or a column lookup throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<ItemEntity> getLastRow(final int razdel) {
    // Picks the row with the highest id in one razdel, so the list holds zero or one item; with
    // ids 3, 9 and 12 it holds only row 12.
    final String _sql = "SELECT * FROM items WHERE razdel = ? ORDER BY id DESC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, razdel);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lid");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLiked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liked");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfRazdel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "razdel");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logo");
        final int _columnIndexOfPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfPageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageUrl");
        final List<ItemEntity> _result = new ArrayList<ItemEntity>();
        while (_stmt.step()) {
          final ItemEntity _item;
          _item = new ItemEntity();
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          _item.lid = (int) (_stmt.getLong(_columnIndexOfLid));
          _item.status = (int) (_stmt.getLong(_columnIndexOfStatus));
          _item.liked = (int) (_stmt.getLong(_columnIndexOfLiked));
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _item.url = null;
          } else {
            _item.url = _stmt.getText(_columnIndexOfUrl);
          }
          _item.razdel = (int) (_stmt.getLong(_columnIndexOfRazdel));
          if (_stmt.isNull(_columnIndexOfTime)) {
            _item.time = null;
          } else {
            _item.time = _stmt.getText(_columnIndexOfTime);
          }
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _item.logo = null;
          } else {
            _item.logo = _stmt.getText(_columnIndexOfLogo);
          }
          _item.page = (int) (_stmt.getLong(_columnIndexOfPage));
          _item.position = (int) (_stmt.getLong(_columnIndexOfPosition));
          if (_stmt.isNull(_columnIndexOfPageUrl)) {
            _item.pageUrl = null;
          } else {
            _item.pageUrl = _stmt.getText(_columnIndexOfPageUrl);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ItemEntity> getLastRowAsc(final int razdel) {
    // Same as getLastRow but sorted ascending, so it picks the lowest id; with ids 3, 9 and 12 the
    // list holds row 3.
    final String _sql = "SELECT * FROM items WHERE razdel = ? ORDER BY id ASC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, razdel);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lid");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLiked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liked");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfRazdel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "razdel");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logo");
        final int _columnIndexOfPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfPageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageUrl");
        final List<ItemEntity> _result = new ArrayList<ItemEntity>();
        while (_stmt.step()) {
          final ItemEntity _item;
          _item = new ItemEntity();
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          _item.lid = (int) (_stmt.getLong(_columnIndexOfLid));
          _item.status = (int) (_stmt.getLong(_columnIndexOfStatus));
          _item.liked = (int) (_stmt.getLong(_columnIndexOfLiked));
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _item.url = null;
          } else {
            _item.url = _stmt.getText(_columnIndexOfUrl);
          }
          _item.razdel = (int) (_stmt.getLong(_columnIndexOfRazdel));
          if (_stmt.isNull(_columnIndexOfTime)) {
            _item.time = null;
          } else {
            _item.time = _stmt.getText(_columnIndexOfTime);
          }
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _item.logo = null;
          } else {
            _item.logo = _stmt.getText(_columnIndexOfLogo);
          }
          _item.page = (int) (_stmt.getLong(_columnIndexOfPage));
          _item.position = (int) (_stmt.getLong(_columnIndexOfPosition));
          if (_stmt.isNull(_columnIndexOfPageUrl)) {
            _item.pageUrl = null;
          } else {
            _item.pageUrl = _stmt.getText(_columnIndexOfPageUrl);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public ItemEntity getOneData(final int lid, final int razdel) {
    // When several rows share the same lid and razdel, the row LIMIT 1 returns is not fixed,
    // because there is no ORDER BY.
    final String _sql = "SELECT * FROM items WHERE lid = ? AND razdel = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Arguments are bound in placeholder order: lid first, then razdel.
        _stmt.bindLong(_argIndex, lid);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, razdel);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lid");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLiked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liked");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfRazdel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "razdel");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logo");
        final int _columnIndexOfPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfPageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageUrl");
        final ItemEntity _result;
        // Only one step is taken; if it finds no row the method returns null, in line with its
        // @Nullable mark.
        if (_stmt.step()) {
          _result = new ItemEntity();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          _result.lid = (int) (_stmt.getLong(_columnIndexOfLid));
          _result.status = (int) (_stmt.getLong(_columnIndexOfStatus));
          _result.liked = (int) (_stmt.getLong(_columnIndexOfLiked));
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _result.url = null;
          } else {
            _result.url = _stmt.getText(_columnIndexOfUrl);
          }
          _result.razdel = (int) (_stmt.getLong(_columnIndexOfRazdel));
          if (_stmt.isNull(_columnIndexOfTime)) {
            _result.time = null;
          } else {
            _result.time = _stmt.getText(_columnIndexOfTime);
          }
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _result.logo = null;
          } else {
            _result.logo = _stmt.getText(_columnIndexOfLogo);
          }
          _result.page = (int) (_stmt.getLong(_columnIndexOfPage));
          _result.position = (int) (_stmt.getLong(_columnIndexOfPosition));
          if (_stmt.isNull(_columnIndexOfPageUrl)) {
            _result.pageUrl = null;
          } else {
            _result.pageUrl = _stmt.getText(_columnIndexOfPageUrl);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateLike(final int lid, final int liked, final int razdel) {
    // The placeholders run liked, lid, razdel, which differs from the parameter order, so the
    // bindings below follow the SQL rather than the method signature.
    final String _sql = "UPDATE items SET liked = ? WHERE lid = ? AND razdel = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, liked);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lid);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, razdel);
        // A single step runs the UPDATE. It changes every row with this lid and razdel, or none if
        // nothing matches, and reports no count.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void markItemAsWatched(final int lid, final int razdel) {
    // status is set to the constant 1 on every row matching lid and razdel; nothing in this class
    // sets it back.
    final String _sql = "UPDATE items SET status = 1 WHERE lid = ? AND razdel = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lid);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, razdel);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearOldEntries() {
    // Keeps the 1000 rows with the highest ids across all razdel values and deletes the rest. With
    // ids 1 to 1200 present, ids 1 to 200 are removed; with 1000 rows or fewer, nothing is
    // deleted.
    final String _sql = "DELETE FROM items WHERE id NOT IN (SELECT id FROM items ORDER BY id DESC LIMIT 1000)";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAll() {
    // Empties the whole table, for every razdel, in a single statement.
    final String _sql = "DELETE FROM items";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
