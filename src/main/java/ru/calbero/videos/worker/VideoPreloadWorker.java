/*
 * Background job that copies a paged video feed into a local file cache backed by database rows.
 * While holding the lock from OfflineCacheLock, it first drops expired or missing entries and
 * trims the cache directory to a size cap. It then pages through the feed from a start position,
 * downloading each video that is not already fresh, until an item, page or byte limit is reached.
 * After each page the new position is saved to the controller, so a later run without an explicit
 * start continues from there. Temporary HTTP errors and network failures end in a retry result.
 */
package ru.calbero.videos.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbero.videos.Config;
import ru.calbero.videos.db.VideoCacheDao;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.OfflineCacheLock;

public class VideoPreloadWorker extends Worker {
    private static final String TAG = "workerVideos";
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000. Entries downloaded before now
     * minus this are expired.
     */
    public static final long CACHE_MAX_AGE_MS = 3L * 24L * 60L * 60L * 1000L;
    public static final String UNIQUE_ONCE_NAME = "video_preload_once";
    public static final String UNIQUE_PERIODIC_NAME = "video_preload_periodic";
    /**
     * Both fields are resolved when the worker is constructed, so AppController must already have
     * an instance with its database before WorkManager creates this worker.
     */
    private final AppController controller = AppController.getInstance();
    private final VideoCacheDao cacheDao = controller.getDatabase().videoCacheDao();

    public VideoPreloadWorker(@NonNull Context ctx, @NonNull WorkerParameters params) {
        super(ctx, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!controller.isOfflinePreloadEnabled()) {
            return Result.success();
        }

        int maxItems = getInputData().getInt("max_items", 100);
        int maxPages = getInputData().getInt("max_pages", 5);
        // If the input has no max_bytes, the current setting is used. A setting at or below zero
        // becomes -1, which means no byte limit.
        long maxBytes = getInputData().getLong(
                "max_bytes",
                controller.getOfflinePreloadMaxCacheBytes() <= 0
                        ? -1
                        : controller.getOfflinePreloadMaxCacheBytes()
        );
        // The lock is held through cleanup and downloading, and the finally block releases it on
        // every return path.
        ReentrantLock offlineCacheLock = OfflineCacheLock.lock();
        offlineCacheLock.lock();

        try {
            cleanupOutdatedCache();
            // A missing or non-positive limit still trims the cache, to 6 GiB (6*1024^3 =
            // 6,442,450,944 bytes).
            cleanupByMaxSize(maxBytes > 0 ? maxBytes : (6L * 1024L * 1024L * 1024L));

            int startAfterId = getInputData().getInt("start_after_id", -1);
            String startAfterDate = getInputData().getString("start_after_date");

            // A start id of zero or more in the input, which the one-off job sends, is used
            // together with its date. Otherwise both the id and the date come from the
            // controller's saved position.
            int realId = (startAfterId >= 0) ? startAfterId : controller.isAfterId();
            String realDate = (startAfterId >= 0) ? (startAfterDate != null ? startAfterDate : "") : controller.isAfterDate();

            Log.e("CACHE", "RealAfterId: " + realId);

            int downloaded = 0;
            int pages = 0;
            boolean networkOrServerError = false;
            long bytesPulled = 0;

            // With the default limits, a run ends after at most 5 pages or 100 items, or earlier
            // once the byte budget is used up or a stop is requested.
            while (!isStopped() && downloaded < maxItems && (maxBytes <= 0 || bytesPulled < maxBytes) && pages < maxPages) {
                PageResult page = fetchPage(realId, realDate);
                pages++;

                if (page.items.isEmpty()) {
                    break;
                }

                for (VideoInfo videoInfo : page.items) {
                    if (isStopped() || downloaded >= maxItems) {
                        break;
                    }
                    if (maxBytes > 0 && bytesPulled >= maxBytes) {
                        break;
                    }

                    // Videos that are already fresh count toward maxItems without being
                    // downloaded, so a feed of cached videos still ends the run.
                    if (isVideoFresh(videoInfo.id)) {
                        downloaded++;
                        continue;
                    }

                    // -1 tells the download that there is no per-video cap.
                    long remaining = (maxBytes > 0) ? (maxBytes - bytesPulled) : -1;
                    try {
                        long downloadedBytes = downloadAndSaveWithBytes(videoInfo, remaining);
                        bytesPulled += Math.max(0, downloadedBytes);
                    } catch (IOException downloadError) {
                        // A failed download does not stop the loop. The remaining items are still
                        // tried, and the run reports retry at the end.
                        networkOrServerError = true;
                    }
                    // Counts attempts, including videos that were skipped or failed, not only
                    // files saved.
                    downloaded++;
                }

                // If the position did not advance, the next fetch would return the same page, so
                // paging stops here.
                if (page.lastId == realId) {
                    break;
                }
                realId = page.lastId;
                if (page.lastDate != null) {
                    realDate = page.lastDate;
                }

                // The position is saved after each page. The loop condition then decides whether
                // to fetch another page.
                controller.putAfterDate(realDate);
                controller.putAfterId(realId);
            }

            return networkOrServerError ? Result.retry() : Result.success();
        } catch (IOException networkException) {
            return Result.retry();
        } catch (Exception e) {
            Log.e(TAG, "Preload failed", e);
            return Result.retry();
        } finally {
            offlineCacheLock.unlock();
        }
    }

    /**
     * Fetches the page after the given id and date from the feed URL chosen by isMemoryVideos. A
     * 2xx body must be a JSON array. Entries without lid or file_link are skipped, and lastId and
     * lastDate come from the last kept entry, or stay as the inputs if none is kept. 429 and 5xx
     * throw so the run retries. Any other code yields an empty page, which ends the paging loop.
     */
    private PageResult fetchPage(int afterId, String afterDate) throws IOException {
        String baseUrl = controller.isMemoryVideos()
                ? Config.VIDEO_URL_ASC
                : Config.VIDEO_URL;

        String url = baseUrl + "&after_id=" + afterId + "&after_date=" + afterDate;

        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .build();

        try (Response response = controller.getOkHttp().newCall(request).execute()) {
            int code = response.code();
            if (code >= 200 && code < 300) {
                ResponseBody responseBody = response.body();
                JSONArray jsonArray = new JSONArray(responseBody.string());
                List<VideoInfo> items = new ArrayList<>();
                int lastId = afterId;
                String lastDate = afterDate;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject videoObject = jsonArray.getJSONObject(i);
                    if (videoObject.has("lid") && videoObject.has("file_link")) {
                        int lid = videoObject.getInt("lid");
                        String link = videoObject.getString("file_link");
                        items.add(new VideoInfo(lid, link));
                        lastId = lid;
                        // An entry without a date keeps the date from an earlier entry, or the
                        // incoming date if there is none.
                        if (videoObject.has("date")) {
                            lastDate = videoObject.getString("date");
                        }
                    }
                }
                return new PageResult(items, lastId, lastDate);
            }

            if (code == 429 || (code >= 500 && code <= 599)) {
                throw new IOException("Temporary HTTP " + code);
            }
            Log.w(TAG, "fetchPage HTTP " + code);
            return new PageResult(new ArrayList<>(), afterId, afterDate);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("fetchPage failed", e);
        }
    }

    /**
     * Streams one video to <id>.tmp in files/video_cache, moves it to <id>.mp4, and records its
     * path and time in the cache table. Returns the bytes written, or 0 when skipped: the
     * directory cannot be created, the declared or streamed size exceeds the remaining budget, or
     * the server gives 404, 410 or another non-temporary error. 429/5xx, a stop request and a
     * failed move throw IOException. The finally block removes any leftover temp file.
     */
    private long downloadAndSaveWithBytes(@NonNull VideoInfo videoInfo, long remainingBytesLimit) throws IOException {
        File cacheDir = new File(getApplicationContext().getFilesDir(), "video_cache");
        boolean createdOrExists = cacheDir.exists() || cacheDir.mkdirs();
        if (!createdOrExists) {
            Log.e(TAG, "Cannot create cache dir: " + cacheDir.getAbsolutePath());
            return 0;
        }

        File outFile = new File(cacheDir, videoInfo.id + ".mp4");
        File tmpFile = new File(cacheDir, videoInfo.id + ".tmp");

        Request videoRequest = new Request.Builder().url(videoInfo.url).build();
        long written = 0;

        try (Response videoResponse = controller.getOkHttp().newCall(videoRequest).execute()) {
            int code = videoResponse.code();
            if (code >= 200 && code < 300) {
                ResponseBody body = videoResponse.body();
                long contentLength = body.contentLength();
                // Example: with 50 MB remaining and a Content-Length of 80 MB, the video is
                // skipped before any reading. An unknown length (-1) falls through to the check
                // during streaming.
                if (remainingBytesLimit > 0 && contentLength > 0 && contentLength > remainingBytesLimit) {
                    Log.w(TAG, "Skip by max_bytes: id=" + videoInfo.id + ", len=" + contentLength);
                    return 0;
                }

                try (InputStream in = body.byteStream();
                     FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        written += read;
                        // Overrunning the limit skips the video as a known length over it does, and
                        // being stopped aborts the download. Either way finally deletes the partial
                        // temp file.
                        if (remainingBytesLimit > 0 && written > remainingBytesLimit) {
                            Log.w(TAG, "Skip by max_bytes: id=" + videoInfo.id + ", read=" + written);
                            return 0;
                        }
                        if (isStopped()) {
                            throw new IOException("Worker stopped");
                        }
                    }
                    fos.flush();
                }

                if (!tmpFile.exists()) {
                    throw new IOException("Temp file disappeared: " + tmpFile.getAbsolutePath());
                }

                // A failed delete is only logged. The move below then decides whether the save
                // succeeds.
                if (outFile.exists() && !outFile.delete()) {
                    Log.w(TAG, "Failed to delete old cached file: " + outFile.getAbsolutePath());
                }

                if (!moveTempFile(tmpFile, outFile)) {
                    throw new IOException("Failed to move temp file");
                }

                // The row is written only after the file is in place, so it never points at a
                // partial download.
                VideoCacheEntity entity = new VideoCacheEntity();
                entity.videoId = videoInfo.id;
                entity.filePath = outFile.getAbsolutePath();
                entity.downloadedAt = System.currentTimeMillis();
                cacheDao.upsert(entity);
                Log.w(TAG, "downloaded: " + videoInfo.id);
                return written;
            }

            if (code == 404 || code == 410) {
                return 0;
            }

            if (code == 429 || (code >= 500 && code <= 599)) {
                throw new IOException("Temporary HTTP " + code);
            }

            return 0;
        } finally {
            if (tmpFile.exists() && !tmpFile.delete()) {
                Log.w(TAG, "Failed to delete temp file: " + tmpFile.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes each row that is past the age limit or whose file is gone, deleting the file where
     * it still exists. It then asks the DAO to delete rows older than the same cutoff.
     */
    private void cleanupOutdatedCache() {
        long now = System.currentTimeMillis();
        long borderTimestamp = now - CACHE_MAX_AGE_MS;

        // Iterates over a copy because rows are deleted during the loop.
        List<VideoCacheEntity> list = new ArrayList<>(cacheDao.getAll());
        for (VideoCacheEntity entity : list) {
            File file = new File(entity.filePath);
            boolean expired = entity.downloadedAt < borderTimestamp;
            if (expired || !file.exists()) {
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "Failed to delete outdated file: " + file.getAbsolutePath());
                }
                cacheDao.deleteByVideoId(entity.videoId);
            }
        }
        cacheDao.deleteOlderThan(borderTimestamp);
    }

    /**
     * A video is fresh only if it has a row, that row is within CACHE_MAX_AGE_MS, and its file
     * exists. A row whose file is gone is removed here.
     */
    private boolean isVideoFresh(int videoId) {
        VideoCacheEntity existing = cacheDao.getByVideoId(videoId);
        if (existing == null) {
            return false;
        }

        long borderTimestamp = System.currentTimeMillis() - CACHE_MAX_AGE_MS;
        if (existing.downloadedAt < borderTimestamp) {
            return false;
        }

        File file = new File(existing.filePath);
        if (!file.exists()) {
            cacheDao.deleteByVideoId(videoId);
            return false;
        }

        return true;
    }

    /**
     * Tries a rename first and falls back to a byte copy. If the copy fails, a partial target is
     * removed and the method returns false, which the caller turns into an IOException.
     */
    private boolean moveTempFile(File from, File to) {
        if (!from.exists()) {
            Log.w(TAG, "moveTempFile: temp missing: " + from.getAbsolutePath());
            return false;
        }

        if (from.renameTo(to)) {
            return true;
        }

        // Rename failed: fall back to copying the data
        try (FileInputStream in = new FileInputStream(from);
             FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // If deleting the temp file fails here, the caller's finally block tries again.
            if (from.exists() && !from.delete()) {
                Log.w(TAG, "Failed to delete temp after copy: " + from.getAbsolutePath());
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "moveTempFile failed: " + e.getMessage());
            if (to.exists() && !to.delete()) {
                Log.w(TAG, "Failed to cleanup target after copy failure: " + to.getAbsolutePath());
            }
            return false;
        }
    }

    /**
     * Measures the whole directory recursively, leftover .tmp files included, then removes cached
     * videos in ascending lid order until the total is at or below the limit. Example: 7 GiB used
     * against 6 GiB drops the lowest-lid files until at least 1 GiB is freed. Files with no row
     * are counted but never removed here.
     */
    private void cleanupByMaxSize(long maxBytes) {
        File cacheDir = new File(getApplicationContext().getFilesDir(), "video_cache");
        if (!cacheDir.exists()) {
            return;
        }

        long size = dirSize(cacheDir);
        if (size <= maxBytes) {
            return;
        }

        List<VideoCacheEntity> all = cacheDao.getAllOrderByLidAsc();
        for (VideoCacheEntity entity : all) {
            if (size <= maxBytes) {
                break;
            }
            File file = new File(entity.filePath);
            // The length is read before deletion so the running total can drop by the size of the
            // removed file.
            long freed = file.exists() ? file.length() : 0;
            if (file.exists()) {
                file.delete();
            }
            cacheDao.deleteByVideoId(entity.videoId);
            size -= freed;
        }
    }

    /**
     * Adds up file lengths recursively. A missing entry, or a directory that cannot be listed,
     * counts as 0.
     */
    private long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long sum = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            sum += dirSize(child);
        }
        return sum;
    }

    /**
     * A feed item: its lid and the link to download the file from.
     */
    private static class VideoInfo {
        final int id;
        final String url;
        VideoInfo(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /**
     * One fetched page: the usable items, plus the id and date to request the next page after.
     */
    private static class PageResult {
        final List<VideoInfo> items;
        final int lastId;
        final String lastDate;
        PageResult(List<VideoInfo> items, int lastId, String lastDate) {
            this.items = items;
            this.lastId = lastId;
            this.lastDate = lastDate;
        }
    }
}
