/*
 * Runs the user_state queries declared in UserStateDao against a RoomDatabase, with each method
 * blocking on a connection from DBUtil.performBlocking. Writes use a writable transaction and
 * reads use a read-only connection, and each prepared statement is closed in a finally block.
 * insert creates or replaces a section's row, updateCursor changes lastId and lastDate only on a
 * row that already exists, and both getters return null when the section has no row.
 */
package ru.calbero.videos.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStateDao_Impl implements UserStateDao {
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert call.
  private final EntityInsertAdapter<UserStateEntity> __insertAdapterOfUserStateEntity;

  public UserStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUserStateEntity = new EntityInsertAdapter<UserStateEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE removes any row with the same sectionType primary key before writing, so
        // repeated inserts leave one row per section.
        return "INSERT OR REPLACE INTO `user_state` (`sectionType`,`lastId`,`lastDate`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UserStateEntity entity) {
        statement.bindLong(1, entity.sectionType);
        statement.bindLong(2, entity.lastId);
        if (entity.lastDate == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.lastDate);
        }
      }
    };
  }

  @Override
  public void insert(final UserStateEntity entity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfUserStateEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public int countBySectionType(final int sectionType) {
    final String _sql = "SELECT COUNT(*) FROM user_state WHERE sectionType = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionType);
        final int _result;
        // COUNT(*) always yields exactly one row, so the else branch is only a fallback; because
        // sectionType is the primary key, the count is 0 or 1.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public Integer getLastIdSync(final int sectionType) {
    final String _sql = "SELECT lastId FROM user_state WHERE sectionType = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionType);
        final Integer _result;
        // null is returned both when no row exists and when the stored lastId is NULL, and the
        // caller cannot tell these two cases apart.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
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
  @Nullable
  public String getLastDateSync(final int sectionType) {
    final String _sql = "SELECT lastDate FROM user_state WHERE sectionType = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionType);
        final String _result;
        // Same null rule as getLastIdSync: a missing row and a NULL lastDate both give null.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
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
  public void updateCursor(final int sectionType, final int lastId, final String lastDate) {
    // Arguments are bound as lastId, lastDate, sectionType to match the placeholders, not the
    // parameter order.
    final String _sql = "UPDATE user_state SET lastId = ?, lastDate = ? WHERE sectionType = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastId);
        _argIndex = 2;
        // A null lastDate clears the stored date instead of keeping the old one.
        if (lastDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lastDate);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, sectionType);
        // Affects zero rows when the section has no row yet, and returns neither an error nor a
        // count.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteBySectionType(final int sectionType) {
    final String _sql = "DELETE FROM user_state WHERE sectionType = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // After the delete the section has no cursor, so the getters return null and
        // countBySectionType returns 0.
        _stmt.bindLong(_argIndex, sectionType);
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
