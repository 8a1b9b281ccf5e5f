package ru.calbero.videos.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Информация о пагинации для каждого раздела (тип списка).
 * lastId и lastDate — курсор последней загруженной страницы.
 */
@Entity(tableName = "user_state")
public class UserStateEntity {

    /**
     * One row per section; an insert with the same sectionType replaces it.
     */
    @PrimaryKey
    public int sectionType;
    public int lastId;
    public String lastDate;
}
