/*
 * Runs every VideoCacheDao call as hand-written SQL on the video_cache table through RoomDatabase,
 * with one prepared statement per call. Writes go through the insert adapter or a DELETE, each in
 * a writable transaction. Reads map each result row to a new VideoCacheEntity by looking up column
 * indexes by name. The database is the only shared state, so the calls need no set order.
 */
package ru.calbero.videos.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements VideoCacheDao with direct SQL on video_cache. Each call blocks until its statement
 * finishes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoCacheDao_Impl implements VideoCacheDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert; it holds the SQL and binds one
  // entity to the four parameters.
  private final EntityInsertAdapter<VideoCacheEntity> __insertAdapterOfVideoCacheEntity;

  public VideoCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfVideoCacheEntity = new EntityInsertAdapter<VideoCacheEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // videoId is the primary key, so OR REPLACE overwrites the whole row of that video.
        return "INSERT OR REPLACE INTO `video_cache` (`videoId`,`filePath`,`downloadedAt`,`cachedAt`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final VideoCacheEntity entity) {
        // Parameter indexes start at 1 and follow the column list in createQuery: videoId,
        // filePath, downloadedAt, cachedAt.
        statement.bindLong(1, entity.videoId);
        // filePath is the only nullable column here, so a null path is stored as SQL NULL and
        // never passed to bindText.
        if (entity.filePath == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.filePath);
        }
        statement.bindLong(3, entity.downloadedAt);
        statement.bindLong(4, entity.cachedAt);
      }
    };
  }

  @Override
  public void upsert(final VideoCacheEntity entity) {
    // The flags ask for a writable connection inside a transaction; the lambda returns null
    // because the call has no result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfVideoCacheEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  @Nullable
  public VideoCacheEntity getByVideoId(final int videoId) {
    final String _sql = "SELECT * FROM video_cache WHERE videoId = ? LIMIT 1";
    // Reads use a read-only connection without a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, videoId);
        // Indexes are looked up by column name, so the column order of SELECT * does not matter; a
        // missing column throws instead of reading the wrong field.
        final int _columnIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoId");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedAt");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final VideoCacheEntity _result;
        // step() moves to the first row; with LIMIT 1 and videoId as the key at most one row
        // exists, and no row makes the method return null.
        if (_stmt.step()) {
          _result = new VideoCacheEntity();
          // SQLite integers come back as long and are narrowed to int to fit the field.
          _result.videoId = (int) (_stmt.getLong(_columnIndexOfVideoId));
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _result.filePath = null;
          } else {
            _result.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _result.downloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt);
          _result.cachedAt = _stmt.getLong(_columnIndexOfCachedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByVideoId(final int videoId) {
    final String _sql = "DELETE FROM video_cache WHERE videoId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, videoId);
        // One step runs the DELETE; a videoId with no row changes nothing and is not an error.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteOlderThan(final long beforeTimestamp) {
    // The comparison is strict: with beforeTimestamp 1000, a row with cachedAt 999 is deleted and
    // one with cachedAt 1000 stays.
    final String _sql = "DELETE FROM video_cache WHERE cachedAt < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, beforeTimestamp);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAll() {
    final String _sql = "DELETE FROM video_cache";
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

  // Same mapping as getAll but in ascending videoId order; an empty table gives an empty list,
  // never null.
  @Override
  public List<VideoCacheEntity> getAllOrderByLidAsc() {
    final String _sql = "SELECT * FROM video_cache ORDER BY videoId ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoId");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedAt");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final List<VideoCacheEntity> _result = new ArrayList<VideoCacheEntity>();
        // Each step yields one row, and a fresh entity is made per row, so list entries share no
        // state.
        while (_stmt.step()) {
          final VideoCacheEntity _item;
          _item = new VideoCacheEntity();
          _item.videoId = (int) (_stmt.getLong(_columnIndexOfVideoId));
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _item.filePath = null;
          } else {
            _item.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.downloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt);
          _item.cachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<VideoCacheEntity> getAll() {
    // Sorted by key in descending order, not by downloadedAt or cachedAt.
    final String _sql = "SELECT * FROM video_cache ORDER BY videoId DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoId");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedAt");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final List<VideoCacheEntity> _result = new ArrayList<VideoCacheEntity>();
        while (_stmt.step()) {
          final VideoCacheEntity _item;
          _item = new VideoCacheEntity();
          _item.videoId = (int) (_stmt.getLong(_columnIndexOfVideoId));
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _item.filePath = null;
          } else {
            _item.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.downloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt);
          _item.cachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // No type converters are needed: every column maps to an int, long or String field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
