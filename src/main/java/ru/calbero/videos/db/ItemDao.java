/*
 * Declares the Room queries on the items table, where each row is one feed item of a section
 * (razdel), found by its lid and carrying watched and liked flags. The section feeds insert rows,
 * mark them watched and read the first or last row to start paging; the favourites screens read
 * liked rows.
 */
package ru.calbero.videos.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * DAO для items — просмотренные и избранные элементы по разделам (razdel).
 */
@Dao
public interface ItemDao {

    /**
     * A conflicting row makes the insert throw instead of replacing it, so callers check
     * getOneData first.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertItem(ItemEntity row);

    @Update
    void update(ItemEntity item);

    @Query("SELECT * FROM items WHERE razdel = :razdel AND liked = 1 LIMIT 500")
    List<ItemEntity> getAllLikedRows(int razdel);

    @Query("SELECT * FROM items WHERE razdel = :razdel ORDER BY id DESC LIMIT 1")
    List<ItemEntity> getLastRow(int razdel);

    @Query("SELECT * FROM items WHERE razdel = :razdel ORDER BY id ASC LIMIT 1")
    List<ItemEntity> getLastRowAsc(int razdel);

    /**
     * Returns null when no row has this lid and razdel.
     */
    @Query("SELECT * FROM items WHERE lid = :lid AND razdel = :razdel LIMIT 1")
    ItemEntity getOneData(int lid, int razdel);

    @Query("UPDATE items SET liked = :liked WHERE lid = :lid AND razdel = :razdel")
    void updateLike(int lid, int liked, int razdel);

    @Query("UPDATE items SET status = 1 WHERE lid = :lid AND razdel = :razdel")
    void markItemAsWatched(int lid, int razdel);

    @Query("DELETE FROM items WHERE id NOT IN (SELECT id FROM items ORDER BY id DESC LIMIT 1000)")
    void clearOldEntries();

    @Query("DELETE FROM items")
    void clearAll();
}
