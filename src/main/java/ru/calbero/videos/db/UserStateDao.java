/*
 * Declares the queries on user_state, which holds one row per sectionType, and is implemented by
 * UserStateDao_Impl.
 */
package ru.calbero.videos.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * DAO для user_state — курсор пагинации каждого раздела.
 */
@Dao
public interface UserStateDao {

    /**
     * REPLACE means that inserting an existing sectionType overwrites that section's row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserStateEntity entity);

    @Query("SELECT COUNT(*) FROM user_state WHERE sectionType = :sectionType")
    int countBySectionType(int sectionType);

    @Query("SELECT lastId FROM user_state WHERE sectionType = :sectionType LIMIT 1")
    Integer getLastIdSync(int sectionType);

    @Query("SELECT lastDate FROM user_state WHERE sectionType = :sectionType LIMIT 1")
    String getLastDateSync(int sectionType);

    /**
     * Changes nothing when the section has no row, so insert must have run first.
     */
    @Query("UPDATE user_state SET lastId = :lastId, lastDate = :lastDate WHERE sectionType = :sectionType")
    void updateCursor(int sectionType, int lastId, String lastDate);

    @Query("DELETE FROM user_state WHERE sectionType = :sectionType")
    void deleteBySectionType(int sectionType);
}
