/*
 * Declares the Room database over three entity tables and gives the process one lazily built
 * instance. The DAO accessors are abstract here. Room.databaseBuilder's build() creates the
 * concrete AppDatabase_Impl, which supplies them.
 */
package ru.calbero.videos.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ItemEntity.class, UserStateEntity.class, VideoCacheEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Written and read only inside the synchronized getInstance, so the class lock guards it.
    private static AppDatabase instance;

    public abstract ItemDao itemDao();

    public abstract UserStateDao userStateDao();

    public abstract VideoCacheDao videoCacheDao();

    /**
     * One instance per process. Queries block, so call the DAOs from worker threads only.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton never holds an Activity. With no
            // migrations declared, a version change makes Room drop and recreate all tables, which
            // loses every stored row.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "videos.db")
                    .fallbackToDestructiveMigration(true)
                    .build();
        }
        return instance;
    }
}
