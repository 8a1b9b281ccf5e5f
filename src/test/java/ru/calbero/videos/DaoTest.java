/*
 * Checks the Room DAOs directly, running each call on the app's executor because Room refuses the
 * main thread. The items test covers per-section rows, likes, watched status, ordering, a trim to
 * 1000 rows and clearing; the cursor test covers one state row per section with replace-on-insert
 * and the app's own cursor update; the cache test covers upserts by video id, ordering, expiry by
 * time and deletion.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemDao;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.db.UserStateDao;
import ru.calbero.videos.db.UserStateEntity;
import ru.calbero.videos.db.VideoCacheDao;
import ru.calbero.videos.db.VideoCacheEntity;

/** The DAO rules, run off the main thread on the app's executor as the app runs them. */
public class DaoTest extends AppTest {

    /**
     * Wraps side-effect work for inBackground, which needs a Callable.
     */
    private static void run(Runnable work) {
        inBackground(() -> {
            work.run();
            return null;
        });
    }

    private static AppDatabase db() {
        return AppDatabase.getInstance(app());
    }

    /**
     * Rows with the same lid but a different section count as different items here.
     */
    private static ItemEntity item(int lid, int razdel) {
        ItemEntity e = new ItemEntity();
        e.lid = lid;
        e.razdel = razdel;
        e.url = "https://humor.example/media/pic/" + lid + ".png";
        return e;
    }

    /**
     * Row keyed by video id with a file path and cache time in milliseconds.
     */
    private static VideoCacheEntity cached(int videoId, String path, long cachedAt) {
        VideoCacheEntity e = new VideoCacheEntity();
        e.videoId = videoId;
        e.filePath = path;
        e.cachedAt = cachedAt;
        return e;
    }

    @Test
    public void itemsByLidAndSectionLikesWatchedAndTrimTo1000() {
        ItemDao dao = db().itemDao();
        run(() -> {
            // Lid 101 exists in sections 1 and 2; the like and the watched mark must touch only
            // section 1.
            dao.insertItem(item(101, 1));
            dao.insertItem(item(101, 2));
            dao.insertItem(item(102, 1));
            dao.updateLike(101, 1, 1);
            dao.markItemAsWatched(102, 1);
        });
        assertEquals(1, (int) inBackground(() -> dao.getOneData(101, 1).liked));
        assertEquals(0, (int) inBackground(() -> dao.getOneData(101, 2).liked));
        // No row for lid 101 in section 3 gives null rather than an empty entity.
        assertNull(inBackground(() -> dao.getOneData(101, 3)));
        assertEquals(List.of(101), inBackground(() -> dao.getAllLikedRows(1)).stream().map(e -> e.lid).collect(Collectors.toList()));
        assertEquals(0, inBackground(() -> dao.getAllLikedRows(2)).size());
        assertEquals(1, (int) inBackground(() -> dao.getOneData(102, 1).status));
        assertEquals(0, (int) inBackground(() -> dao.getOneData(101, 1).status));
        // getLastRow puts section 1's newest row first (102) and getLastRowAsc its oldest (101).
        assertEquals(102, inBackground(() -> dao.getLastRow(1)).get(0).lid);
        assertEquals(101, inBackground(() -> dao.getLastRowAsc(1)).get(0).lid);

        ItemEntity row = inBackground(() -> dao.getOneData(101, 2));
        row.liked = 1;
        run(() -> dao.update(row));
        // The row for lid 101 in section 2 was inserted second, so it has id 2; update() must keep
        // that id while saving the like.
        assertEquals(2, inBackground(() -> dao.getAllLikedRows(2)).get(0).id);

        run(() -> {
            // With the 3 earlier rows the table holds 1003; trimming to 1000 drops the 3 oldest,
            // so lid 102 is gone and section 3 still starts at lid 1000.
            for (int lid = 1000; lid < 2000; lid++) dao.insertItem(item(lid, 3));
            dao.clearOldEntries();
        });
        assertNull("the oldest rows are trimmed", inBackground(() -> dao.getOneData(102, 1)));
        assertEquals(1000, inBackground(() -> dao.getLastRowAsc(3)).get(0).lid);
        run(dao::clearAll);
        assertEquals(0, inBackground(() -> dao.getLastRow(3)).size());
    }

    @Test
    public void cursorRowIsOnePerSectionAndReplaced() {
        UserStateDao dao = db().userStateDao();
        run(() -> {
            for (int section = 1; section <= 2; section++) {
                UserStateEntity s = new UserStateEntity();
                s.sectionType = section;
                s.lastId = 100 + section;
                s.lastDate = "2024-01-0" + section;
                dao.insert(s);
            }
            UserStateEntity again = new UserStateEntity();
            again.sectionType = 1;
            again.lastId = 111;
            again.lastDate = "2024-02-01";
            // Inserting section 1 again replaces its row, so the count stays 1 and the values
            // become 111 and "2024-02-01".
            dao.insert(again);
            dao.updateCursor(2, 205, "2024-03-01");
            // updateCursor on section 3, which has no row yet, changes nothing, hence the null
            // below.
            dao.updateCursor(3, 305, "2024-03-01");
        });
        assertEquals(1, (int) inBackground(() -> dao.countBySectionType(1)));
        assertEquals(111, (int) inBackground(() -> dao.getLastIdSync(1)));
        assertEquals("2024-02-01", inBackground(() -> dao.getLastDateSync(1)));
        assertEquals(205, (int) inBackground(() -> dao.getLastIdSync(2)));
        assertNull(inBackground(() -> dao.getLastIdSync(3)));

        // The app's updateCursor inserts a row when none exists and updates it otherwise,
        // asynchronously, so the test polls.
        app().updateCursor(3, 303, "2024-04-01");
        waitFor("cursor inserted", () -> Integer.valueOf(303).equals(inBackground(() -> dao.getLastIdSync(3))));
        app().updateCursor(3, 302, "2024-04-02");
        waitFor("cursor updated", () -> "2024-04-02".equals(inBackground(() -> dao.getLastDateSync(3))));
        assertEquals(1, (int) inBackground(() -> dao.countBySectionType(3)));
        run(() -> dao.deleteBySectionType(1));
        assertEquals(0, (int) inBackground(() -> dao.countBySectionType(1)));
        assertEquals(205, (int) inBackground(() -> dao.getLastIdSync(2)));
    }

    @Test
    public void videoCacheRowsAreUpsertedFoundExpiredAndCleared() {
        VideoCacheDao dao = db().videoCacheDao();
        // Written with only downloadedAt set, as the preload worker writes it.
        VideoCacheEntity fresh = new VideoCacheEntity();
        fresh.videoId = 204;
        fresh.downloadedAt = System.currentTimeMillis();
        run(() -> {
            dao.upsert(cached(201, "/old/201.mp4", 1000));
            // Upserting the same video id replaces the earlier row, so the later path wins.
            dao.upsert(cached(201, "/new/201.mp4", 3000));
            dao.upsert(cached(202, "/new/202.mp4", 2000));
            dao.upsert(cached(203, "/new/203.mp4", 1000));
            dao.upsert(fresh);
        });
        assertEquals("/new/201.mp4", inBackground(() -> dao.getByVideoId(201)).filePath);
        assertNull(inBackground(() -> dao.getByVideoId(205)));
        // getAll lists rows by descending video id here.
        assertEquals(List.of(204, 203, 202, 201), ids(inBackground(dao::getAll)));

        // A cut-off of 2000 removes only 203 (cached at 1000); 202 at exactly 2000 and the preload
        // row stay.
        run(() -> dao.deleteOlderThan(2000));
        assertEquals(List.of(201, 202, 204), ids(inBackground(dao::getAllOrderByLidAsc)));
        run(() -> dao.deleteByVideoId(202));
        // A cut-off one hour ago removes 201, leaving only the recently downloaded 204.
        run(() -> dao.deleteOlderThan(System.currentTimeMillis() - 3_600_000L));
        assertEquals("a row written as the preload worker writes it is not expired", List.of(204), ids(inBackground(dao::getAll)));
        run(dao::clearAll);
        assertEquals(0, inBackground(dao::getAll).size());
    }

    private static List<Integer> ids(List<VideoCacheEntity> rows) {
        return rows.stream().map(e -> e.videoId).collect(Collectors.toList());
    }
}
