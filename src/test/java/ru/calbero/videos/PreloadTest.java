/*
 * Tests offline video preloading through WorkManager in test mode. Scheduling must enqueue a
 * one-time and a periodic unique work. The one-time run is forced by marking its constraints and
 * delay met, then awaited until it finishes. After that the cache table and files under
 * video_cache are checked, and a real feed is started to see which videos it marks as cached. Rows
 * and files older than three days must be fetched again by the worker and dropped by the feed.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import ru.calbero.videos.db.VideoCacheDao;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.holder.RecyclerItemNormalHolder;
import ru.calbero.videos.worker.VideoPreloadScheduler;

public class PreloadTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private WorkManager workManager;
    private File dir;
    private VideoCacheDao cache;

    @Before
    public void testWorkManager() {
        // Preserving a single-thread executor runs the work off the test thread rather than
        // inline, which is why scheduleAndRunOnce polls for the end state.
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        workManager = WorkManager.getInstance(app());
        dir = new File(app().getFilesDir(), "video_cache");
        cache = app().getDatabase().videoCacheDao();
    }

    @After
    public void closeWorkManager() {
        // Closes the test work database after every test, so the next test's setup starts a fresh
        // one.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /** Schedules the preload as the app's start does, runs the one-time work and returns its end state. */
    private WorkInfo.State scheduleAndRunOnce() throws Exception {
        // Passes the app's stored last id and date, as the app's start does.
        VideoPreloadScheduler.schedule(app(), app().isAfterId(), app().isAfterDate());
        List<WorkInfo> once = workManager.getWorkInfosForUniqueWork("video_preload_once").get();
        assertEquals(1, once.size());
        assertEquals(WorkInfo.State.ENQUEUED, once.get(0).getState());
        UUID id = once.get(0).getId();
        // Without these two calls the enqueued work would wait on its constraints and initial
        // delay and never start.
        WorkManagerTestInitHelper.getTestDriver(app()).setAllConstraintsMet(id);
        WorkManagerTestInitHelper.getTestDriver(app()).setInitialDelayMet(id);
        waitFor("preload work", () -> state(id).isFinished());
        return state(id);
    }

    /**
     * Turns the checked exceptions of the future into AssertionError, so it can be used inside
     * waitFor's lambda.
     */
    private WorkInfo.State state(UUID id) {
        try {
            return workManager.getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a file with the given text and a cache row that points at it with the given download
     * time. The text lets later checks see whether the file was replaced.
     */
    private VideoCacheEntity cached(int lid, long downloadedAt, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, lid + ".mp4");
        Files.writeString(file.toPath(), content);
        VideoCacheEntity row = new VideoCacheEntity();
        row.videoId = lid;
        row.filePath = file.getAbsolutePath();
        row.downloadedAt = downloadedAt;
        inBackground(() -> {
            cache.upsert(row);
            return null;
        });
        return row;
    }

    /**
     * False while the holder at that position is not bound yet, so callers can poll on it.
     */
    private static boolean badge(ViewPager2 pager, int position) {
        RecyclerItemNormalHolder holder = VideoFeedTest.holder(pager, position);
        return holder != null && holder.itemView.findViewById(R.id.tv_cache_badge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void preloadCachesTheVideoFeedAndTheFeedPlaysTheLocalFiles() throws Exception {
        setPref("dv_is_offline_preload", true);
        // One run caches lids 201 to 212 and moves the stored last id to 212. The periodic work is
        // registered next to the one-time one.
        assertEquals(WorkInfo.State.SUCCEEDED, scheduleAndRunOnce());
        assertEquals(1, workManager.getWorkInfosForUniqueWork("video_preload_periodic").get().size());
        for (int lid = 201; lid <= 212; lid++) {
            File file = new File(dir, lid + ".mp4");
            assertTrue(file.getName(), file.length() > 0);
            int id = lid;
            assertEquals(file.getAbsolutePath(), inBackground(() -> cache.getByVideoId(id)).filePath);
        }
        assertEquals(212, app().isAfterId());

        ViewPager2 pager = VideoFeedTest.videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("first video playing from the cache", () -> badge(pager, 0) && VideoFeedTest.playing(pager, 0));
    }

    @Test
    public void cacheOlderThanThreeDaysIsFetchedAgainByTheWorkerAndIgnoredByTheFeed() throws Exception {
        long now = System.currentTimeMillis();
        // 201 is four days old and 202 two days old. The worker fetches 201 again, with a new time
        // and content, and leaves 202's row and bytes unchanged.
        cached(201, now - 4 * DAY, "old");
        VideoCacheEntity fresh = cached(202, now - 2 * DAY, "fresh");
        setPref("dv_is_offline_preload", true);
        assertEquals(WorkInfo.State.SUCCEEDED, scheduleAndRunOnce());
        assertTrue(inBackground(() -> cache.getByVideoId(201)).downloadedAt >= now);
        assertFalse("old".equals(Files.readString(new File(dir, "201.mp4").toPath())));
        assertEquals(fresh.downloadedAt, inBackground(() -> cache.getByVideoId(202)).downloadedAt);
        assertArrayEquals("fresh".getBytes(), Files.readAllBytes(new File(dir, "202.mp4").toPath()));

        // With preloading off, an expired copy of 201 is put back. The feed must delete its row
        // and file and mark only 202 (position 1) as cached.
        setPref("dv_is_offline_preload", false);
        VideoCacheEntity expired = cached(201, now - 4 * DAY, "old");
        ViewPager2 pager = VideoFeedTest.videoPager(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("fresh copy of 202 used", () -> badge(pager, 1));
        assertNull(inBackground(() -> cache.getByVideoId(201)));
        assertFalse(new File(expired.filePath).exists());
        assertFalse(badge(pager, 0));
    }
}
