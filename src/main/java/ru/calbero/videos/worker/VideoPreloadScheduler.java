/*
 * Turns the app's offline-preload settings into WorkManager jobs for VideoPreloadWorker: a one-off
 * run that starts from a given feed position, and a recurring run. Both jobs share one set of
 * constraints and the same item, page and byte limits, and only the one-off run carries the start
 * position. If there is no context or controller, or preloading is turned off, nothing is enqueued
 * and any jobs already scheduled are left as they are.
 */
package ru.calbero.videos.worker;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import ru.calbero.videos.util.AppController;

public class VideoPreloadScheduler {

    private VideoPreloadScheduler() {}

    /**
     * On repeated calls, REPLACE cancels a pending one-off run and enqueues the new one. UPDATE
     * keeps the existing periodic work and applies the new settings to it, so no second copy is
     * added.
     */
    public static void schedule(Context context, int startAfterId, String startAfterDate) {
        if (context == null) return;

        AppController controller = AppController.getInstance();
        if (controller == null) return;
        if (!controller.isOfflinePreloadEnabled()) return;

        boolean wifiOnly = controller.isOfflinePreloadEnabledWifi();
        boolean whenCharging = controller.isOfflinePreloadEnabledCharger();
        long intervalMin = controller.getOfflinePreloadIntervalMinutes();
        long maxBytes = controller.getOfflinePreloadMaxCacheBytes();

        // Wi-Fi-only maps to an unmetered network. Otherwise any non-roaming connection is
        // accepted.
        NetworkType networkType = wifiOnly ? NetworkType.UNMETERED : NetworkType.NOT_ROAMING;
        Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiredNetworkType(networkType)
                .setRequiresStorageNotLow(true);

        // The two battery rules exclude each other here: when charging is required, battery level
        // is not checked.
        if (whenCharging) {
            constraintsBuilder.setRequiresCharging(true);
        } else {
            constraintsBuilder.setRequiresBatteryNotLow(true);
        }

        Constraints constraints = constraintsBuilder.build();

        // max_bytes is passed straight from settings. A zero or negative value reaches the worker
        // as no per-run byte limit, and the worker then trims the cache to its 6 GiB default.
        Data baseInput = new Data.Builder()
                .putInt("max_items", 100)
                .putInt("max_pages", 5)
                .putLong("max_bytes", maxBytes)
                .build();

        Data onceInput = new Data.Builder()
                .putAll(baseInput)
                .putInt("start_after_id", Math.max(0, startAfterId))
                .putString("start_after_date", startAfterDate != null ? startAfterDate : "")
                .build();

        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());

        OneTimeWorkRequest once = new OneTimeWorkRequest.Builder(VideoPreloadWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setInputData(onceInput)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build();

        workManager.enqueueUniqueWork(
                VideoPreloadWorker.UNIQUE_ONCE_NAME,
                ExistingWorkPolicy.REPLACE,
                once
        );

        // WorkManager's minimum periodic interval is 15 minutes, and flex is capped at 30. For
        // example, a 60-minute interval runs within its last 30 minutes, and a 20-minute interval
        // gets a flex of 20.
        long finalInterval = Math.max(intervalMin, 15);
        long flex = Math.min(30, finalInterval);

        // The periodic input has no start position, so each periodic run continues from the
        // position the worker saved in the controller.
        PeriodicWorkRequest periodic = new PeriodicWorkRequest.Builder(
                VideoPreloadWorker.class,
                finalInterval, TimeUnit.MINUTES,
                flex, TimeUnit.MINUTES
        )
        .setConstraints(constraints)
        .setInputData(baseInput)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build();

        workManager.enqueueUniquePeriodicWork(
                VideoPreloadWorker.UNIQUE_PERIODIC_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                periodic
        );
    }
}
