/*
 * Sets up app-wide services at process start and exposes them through the static getInstance.
 * onCreate publishes the instance, opens the database, configures the video player, applies the
 * night mode and schedules preloading from the stored cursor. Other components then take shared
 * objects from it: a lazily built Volley queue, OkHttp client and default SharedPreferences, a
 * two-thread executor, a Glide image helper and a background cursor writer. Most remaining methods
 * read or write one preference key each, with the default used when the key is unset.
 */
package ru.calbero.videos.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import ru.calbero.videos.R;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.UserStateEntity;
import ru.calbero.videos.worker.VideoPreloadScheduler;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class AppController extends Application {

    public static final String TAG = "AppController";
    /**
     * Assigned only in onCreate, so getInstance returns null only before the Application has been
     * created.
     */
    private static AppController sInstance;
    private RequestQueue mRequestQueue;
    private SharedPreferences sharedPrefs;
    private AppDatabase db;
    /**
     * Fixed pool of two worker threads created with the Application, so at most two submitted
     * tasks run at once and extra tasks wait in its queue.
     */
    private final ExecutorService executor =
            Executors.newFixedThreadPool(2);

    private OkHttpClient okHttpClient;

    private final static String PREF_PRELOAD_INTERVAL_MINUTES = "dv_preload_interval";
    private final static String PREF_PRELOAD_MAX_CACHE = "dv_preload_max_cache";
    /**
     * Keys of the preload cursor, an int id and a string date, read by isAfterId and isAfterDate
     * and passed to the preload scheduler at startup.
     */
    private final static String PREF_AFTER_ID = "preload_after_id_videos";
    private final static String PREF_AFTER_DATE = "preload_after_date_videos";

    @Override
    public void onCreate() {
        super.onCreate();
        // ВАЖНО: устанавливаем sInstance первым делом,
        // чтобы статический геттер возвращал наш экземпляр
        sInstance = this;

        db = AppDatabase.getInstance(this);

        GSYVideoType.setRenderType(1);

        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        IjkPlayerManager.setLogLevel(8);

        // The theme is applied in Application.onCreate, which runs before any activity is created,
        // so the first screen already uses the chosen night mode.
        applyTheme();

        // Passes the stored preload cursor to the scheduler, which is id 0 and an empty date when
        // nothing has been saved.
        VideoPreloadScheduler.schedule(this,
                isAfterId(),
                isAfterDate());
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public OkHttpClient getOkHttp() {
        // Built once on first use and then reused. Its cache sits under the app cache directory
        // and is capped at 200L * 1024 * 1024 = 209,715,200 bytes. The pool keeps up to 5 idle
        // connections for 30 seconds, each call allows 10 s to connect, 20 s between reads and 30
        // s in total, and failed connections are retried.
        if (okHttpClient == null) {
            // Папка где будет лежать кэш
            File cacheDir = new File(getCacheDir(), "okhttp_cache");
            // 200 МБ
            Cache cache = new Cache(cacheDir, 200L * 1024 * 1024);

            okHttpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .connectionPool(new ConnectionPool(5, 30, TimeUnit.SECONDS))
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return okHttpClient;
    }

    public AppDatabase getDatabase() {
        return db;
    }

    private void applyTheme() {
        // Maps the theme preference: "true" forces dark, "system" follows the device, and any
        // other value forces light; an unset key defaults to "true", which means dark.
        String prefTheme = isDark();
        if ("true".equals(prefTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("system".equals(prefTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Returns the instance published at the start of onCreate, which Ads and AppWasUpdated rely on
     * when they call it.
     */
    public static synchronized AppController getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily from the application context, not from any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Cancels every queued or running request added through addToRequestQueue, since all of them
     * carry TAG; does nothing if no queue has been created yet.
     */
    public void cancelRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            Log.d(TAG, "Cancelled requests with tag: " + TAG);
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // Each request gets a 5000 ms timeout and one retry, and with backoff multiplier 1.0 the
        // retry's timeout grows by 5000 ms to 10000 ms. Volley's response cache is turned off, so
        // every call goes to the network.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return sharedPrefs;
    }

    /**
     * Shows the progress bar and hides the error text, then loads path into imageView with Glide.
     * Both callbacks hide the progress bar, and only a failure shows the error text; either view
     * may be null.
     */
    public void displayImage(Context ctx, String path, ImageView imageView, final ProgressBar progressBar, final TextView textError) {
        // Включаем кэширование в любом случае
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (textError != null)
            textError.setVisibility(View.GONE);

        Glide.with(ctx)
                .load(path)
                .error(R.drawable.outline_image_24)
                .sizeMultiplier(0.6f)
                .timeout(1000)
                .diskCacheStrategy(cacheStrategy)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (textError != null)
                            textError.setVisibility(View.VISIBLE);
                        // Returning false lets Glide go on, so the error drawable still goes into
                        // the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (textError != null)
                            textError.setVisibility(View.GONE);
                        // Returning false again lets Glide put the loaded drawable into imageView
                        // itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Writes the paging cursor for one section on a new thread, keeping the database work off the
     * caller's thread. If a row for sectionType exists it is updated; otherwise a new row is
     * inserted with the same three values.
     */
    public void updateCursor(int sectionType, int lastId, String lastDate) {
        new Thread(() -> {
            if (db.userStateDao().countBySectionType(sectionType) > 0) {
                db.userStateDao().updateCursor(sectionType, lastId, lastDate);
                Log.d("---",
                        "Updated cursor in DB: sectionType=" + sectionType +
                                ", lastId=" + lastId + ", lastDate=" + lastDate);
            } else {
                UserStateEntity state = new UserStateEntity();
                state.sectionType = sectionType;
                state.lastId = lastId;
                state.lastDate = lastDate;
                db.userStateDao().insert(state);
                Log.d("---",
                        "Inserted new cursor in DB: sectionType=" + sectionType +
                                ", lastId=" + lastId + ", lastDate=" + lastDate);
            }
        }).start();
    }

    // Методы для получения настроек
    public String isDark() {
        // Returns a string, not a boolean: "true", "system", or another value that applyTheme
        // treats as light.
        return getSharedPreferences().getString("dvc_theme_list", "true");
    }

    /**
     * The defaults are an empty date and id 0 when the cursor has never been saved.
     */
    public String isAfterDate() {
        return getSharedPreferences().getString(PREF_AFTER_DATE, "");
    }

    public int isAfterId() {
        return getSharedPreferences().getInt(PREF_AFTER_ID, 0);
    }

    public boolean isOfflinePreloadEnabled() {
        return getSharedPreferences().getBoolean("dv_is_offline_preload", false);
    }

    public long getOfflinePreloadIntervalMinutes() {
        String stored = getSharedPreferences()
                .getString(PREF_PRELOAD_INTERVAL_MINUTES, "60");
        try {
            // The interval is stored as a string; a value that is not a whole number, such as
            // "1.5", falls back to 60 minutes.
            return Long.parseLong(stored);
        } catch (NumberFormatException e) {
            return 60L;
        }
    }

    public long getOfflinePreloadMaxCacheBytes() {
        // The default "4294967296" equals 4L * 1024 * 1024 * 1024, the same 4 GiB used when the
        // stored string does not parse; the L suffix keeps the product from overflowing int.
        String stored = getSharedPreferences()
                .getString(PREF_PRELOAD_MAX_CACHE, "4294967296");
        try {
            return Long.parseLong(stored);
        } catch (NumberFormatException e) {
            return 4L * 1024 * 1024 * 1024;
        }
    }

    public boolean isOfflinePreloadEnabledWifi() {
        return getSharedPreferences().getBoolean("dv_is_offline_preload_wifi_only", false);
    }

    public boolean isOfflinePreloadEnabledCharger() {
        return getSharedPreferences().getBoolean("dv_is_offline_preload_charge_only", false);
    }

    public String isTabs() {
        return getSharedPreferences().getString("dvc_tabs_list", "all");
    }

    public boolean isAs() {
        return getSharedPreferences().getBoolean("dv_is_autostart", true);
    }

    public boolean isSwipe() {
        return getSharedPreferences().getBoolean("dv_is_swipe", false);
    }

    public boolean isIcons() {
        return getSharedPreferences().getBoolean("dv_is_icons", true);
    }

    public boolean isTabText() {
        return getSharedPreferences().getBoolean("dv_is_tab_text", true);
    }

    public boolean isFavor() {
        return getSharedPreferences().getBoolean("dv_is_favor", true);
    }

    public boolean isMute() {
        return getSharedPreferences().getBoolean("dv_is_mute", false);
    }

    public boolean isMuteByDefault() {
        return getSharedPreferences().getBoolean("dv_is_mute_default", false);
    }

    public boolean isMemoryVideos() {
        return getSharedPreferences().getBoolean("dvc_is_memory_videos", true);
    }

    public boolean isMemoryImages() {
        return getSharedPreferences().getBoolean("dvc_is_memory_images", true);
    }

    public boolean isMemoryAnekdots() {
        return getSharedPreferences().getBoolean("dvc_is_memory_anekdots", true);
    }

    public boolean isVolume() {
        return getSharedPreferences().getBoolean("dv_is_volume", true);
    }

    public boolean isShowMute() {
        return getSharedPreferences().getBoolean("dv_is_show_mute", true);
    }

    public boolean isLoop() {
        return getSharedPreferences().getBoolean("dv_is_looping", true);
    }

    public boolean isLike() {
        return getSharedPreferences().getBoolean("dv_is_like", true);
    }

    public boolean isClose() {
        return getSharedPreferences().getBoolean("dv_is_close", false);
    }

    public boolean isShare() {
        return getSharedPreferences().getBoolean("dv_is_share", true);
    }

    public boolean isComments() {
        return getSharedPreferences().getBoolean("dv_is_comments", true);
    }

    public boolean isDownload() {
        return getSharedPreferences().getBoolean("dv_is_download", true);
    }

    public boolean isInfo() {
        return getSharedPreferences().getBoolean("dv_is_info", true);
    }

    public boolean isReport() {
        return getSharedPreferences().getBoolean("dv_is_report", true);
    }

    public boolean isSpeed() {
        return getSharedPreferences().getBoolean("dv_is_speed", false);
    }

    public boolean isZoom() {
        return getSharedPreferences().getBoolean("dv_is_zoom", false);
    }

    public boolean isNotify() {
        return getSharedPreferences().getBoolean("dv_is_notify", false);
    }

    public boolean isAdd() {
        return getSharedPreferences().getBoolean("dv_is_add", true);
    }

    public boolean isPro() {
        // Ads.showBanner reads this flag and skips scheduling the banner load when it is true.
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    // Методы для установки настроек
    public void putStoredPro(boolean initPro) {
        // Writes go to the default preferences, the same instance getSharedPreferences caches, so
        // readers see the new value at once, while apply saves it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("is_pro", initPro)
                .apply();
    }

    public void putEmailActivation(String email) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString("email_activation", email)
                .apply();
    }

    public void putAfterDate(String afterDate) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString(PREF_AFTER_DATE, afterDate)
                .apply();
    }

    public void putAfterId(int afterId) {
        Log.e("CACHE", "putAfterId: " + afterId);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putInt(PREF_AFTER_ID, afterId)
                .apply();
    }

    public String isEmailActivation() {
        return getSharedPreferences().getString("email_activation", "");
    }

    public void putMemoryImages(boolean init) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("dvc_is_memory_images", init)
                .apply();
    }

    public void putMemoryVideos(boolean init) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("dvc_is_memory_videos", init)
                .apply();
    }

    public void putMemoryAnecdots(boolean init) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("dvc_is_memory_anekdots", init)
                .apply();
    }

    public void setMute(boolean mute) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("dv_is_mute", mute)
                .apply();
    }

    public float getCustomVolume() {
        return getSharedPreferences().getFloat("dv_custom_volume", 0.2f);
    }

    public void setCustomVolume(float newVolume) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putFloat("dv_custom_volume", newVolume)
                .apply();
    }

    @Override
    public void onTerminate() {
        // Stops the Volley queue and drops it, so a later getRequestQueue would build a new one;
        // Android calls onTerminate only in emulated processes, not on real devices.
        super.onTerminate();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        Log.d(TAG, "AppController terminated");
    }
}
