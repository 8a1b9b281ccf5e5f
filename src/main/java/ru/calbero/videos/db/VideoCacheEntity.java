/*
 * Room entity for the video_cache table; VideoCacheDao_Impl reads and writes its four public
 * fields directly, column by column.
 */
package ru.calbero.videos.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Скачанное для офлайна видео: videoId — lid ролика, filePath — локальный файл.
 */
@Entity(tableName = "video_cache")
public class VideoCacheEntity {

    /**
     * One row per video; upsert with the same videoId replaces it.
     */
    @PrimaryKey
    public int videoId;
    /**
     * May be null; the DAO stores and reads it as SQL NULL.
     */
    public String filePath;
    public long downloadedAt;
    /**
     * Time the row was made. VideoPreloadWorker sets only downloadedAt, so without this initial
     * value every row would keep 0 and deleteOlderThan would wipe the whole cache.
     */
    public long cachedAt = System.currentTimeMillis();
}
