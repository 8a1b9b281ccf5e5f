/*
 * One row of the items table, mapped field by field to the columns that ItemDao_Impl binds and
 * reads.
 */
package ru.calbero.videos.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "items")
public class ItemEntity {
    /**
     * Leaving this at 0 lets insertItem get a generated id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int lid;
    public int status;
    public int liked;
    public String url;
    public int razdel;
    public String time;
    public String logo;
    public int page;
    public int position;
    public String pageUrl;
}
