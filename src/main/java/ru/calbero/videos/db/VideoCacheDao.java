/*
 * Declares the queries on video_cache, whose rows are looked up by videoId and aged out by
 * cachedAt.
 */
package ru.calbero.videos.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * DAO для video_cache — кеш данных о видео
 */
@Dao
public interface VideoCacheDao {

    /**
     * On a key conflict the old row is replaced, so this insert acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsert(VideoCacheEntity entity);

    @Query("SELECT * FROM video_cache WHERE videoId = :videoId LIMIT 1")
    VideoCacheEntity getByVideoId(int videoId);

    @Query("DELETE FROM video_cache WHERE videoId = :videoId")
    void deleteByVideoId(int videoId);

    /**
     * The comparison is strictly less than, so a row cached exactly at beforeTimestamp is kept.
     */
    @Query("DELETE FROM video_cache WHERE cachedAt < :beforeTimestamp")
    void deleteOlderThan(long beforeTimestamp);

    @Query("DELETE FROM video_cache")
    void clearAll();

    /**
     * Sorts by videoId ascending; getAll returns the same rows in reverse order.
     */
    @Query("SELECT * FROM video_cache ORDER BY videoId ASC")
    List<VideoCacheEntity> getAllOrderByLidAsc();

    @Query("SELECT * FROM video_cache ORDER BY videoId DESC")
    List<VideoCacheEntity> getAll();
}
