/*
 * Hosts the main screen. onCreate reads display and behaviour settings from the shared
 * AppController, then configureTabs either places one fragment in a single container or builds a
 * ViewPager2 with a TabLayout. The tab titles and icons for that layout come from two lists filled
 * in the same order as the adapter's fragments. Background jobs (old-entry cleanup, the update
 * check and the cache reset) run on the controller's executor and post their UI results back with
 * runOnUiThread. Menu items dispatch to handle* methods, and lifecycle callbacks pause, resume or
 * release GSYVideoManager playback depending on which tab is on screen.
 */
package ru.calbero.videos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.yandex.mobile.ads.common.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import ru.calbero.videos.adapter.TabsAdapter;
import ru.calbero.videos.databinding.ActivityMainBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.ui.AnekdotFragment;
import ru.calbero.videos.ui.FavActivity;
import ru.calbero.videos.ui.ImagesFragment;
import ru.calbero.videos.ui.VideosFragment;
import ru.calbero.videos.util.Ads;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.AppWasUpdated;
import ru.calbero.videos.util.License;
import ru.calbero.videos.util.OfflineCacheLock;
import ru.calbero.videos.worker.VideoPreloadWorker;

public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding binding;
    /**
     * Titles and icon resource ids are indexed by tab position; configureTabs appends them in the
     * same order it adds fragments to the adapter, so the TabLayoutMediator callback can look them
     * up by pager position.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();
    private final ArrayList<Integer> tabIcons = new ArrayList<>();
    private final AppController controller = AppController.getInstance();
    /**
     * Set by the first back press that would leave the screen and cleared by a main-thread post
     * 2000 ms later; onDestroy also resets it.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Cached from the controller in onCreate; it decides whether the donation snackbar is shown at
     * launch and whether onDestroy destroys the banner.
     */
    private boolean is_pro = false;
    /**
     * When true, showSnackbar builds each snackbar but never shows it, so this single flag
     * silences every snackbar this activity creates.
     */
    private boolean is_notify = false;
    /**
     * Shared executor from AppController, used for the database cleanup, the update check, the
     * cache reset and Glide's disk clearing, all of which must stay off the main thread.
     */
    private final ExecutorService bg = controller.getExecutor();

    /**
     * Bundles one tab's title, icon and fragment so configureTabs can describe a layout as a list
     * before filling the adapter and the two parallel lists in one pass.
     */
    private static class TabConfig {
        final String title;
        final int icon;
        final Fragment fragment;

        TabConfig(String title, int icon, Fragment fragment) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    // Get a local bitmap URI from an ImageView, save it to the external pictures directory, and return the URI
    public static Uri getLocalBitmapUri(ImageView imageView, Context context) {
        // Only bitmap-backed drawables can be written out; a vector drawable, another drawable
        // type or an empty view (null drawable) makes the method return null, so callers must
        // handle a missing URI.
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        try {
            // Files go into a temp_images folder under the app-specific external pictures
            // directory; if that folder cannot be created, the method logs and returns null rather
            // than throwing.
            File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_images");
            if (!directory.exists() && !directory.mkdirs()) {
                Log.e("MainActivity", "Failed to create directory: " + directory.getAbsolutePath() + ", canWrite: " + directory.canWrite());
                return null;
            }

            // Clean up old files in the directory
            File[] files = directory.listFiles();
            // Pruning starts only once the folder holds more than 100 entries, and even then it
            // removes only files older than 24 hours (24*60*60*1000 = 86,400,000 ms); newer files
            // stay even when the count is above 100.
            if (files != null && files.length > 100) {
                long currentTime = System.currentTimeMillis();
                for (File file : files) {
                    if ((currentTime - file.lastModified()) > 24 * 60 * 60 * 1000) {
                        if (!file.delete()) {
                            Log.w("MainActivity", "Failed to delete old file: " + file.getAbsolutePath() + ", canWrite: " + file.canWrite() + ", exists: " + file.exists());
                        }
                    }
                }
            }

            // The current millisecond count in the name keeps successive shares from overwriting
            // each other.
            File file = new File(directory, "calbero_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            // getUriForFile throws if no provider with this authority covers the path; that throw,
            // like any write failure above, is caught below and turns into null.
            return FileProvider.getUriForFile(context, "com.calbero.videos.fileprovider", file);
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to create bitmap URI", e);
            return null;
        }
    }

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can use vector
        // drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get necessary settings from AppController
        final String is_tabs = controller.isTabs();
        final boolean is_swipe = controller.isSwipe();
        final boolean is_icons = controller.isIcons();
        final boolean is_text = controller.isTabText();
        final boolean is_mute = controller.isMute();
        final boolean is_memorize = controller.isMemoryVideos();
        final boolean is_volume = controller.isVolume();
        is_notify = controller.isNotify();
        is_pro = controller.isPro();

        Log.d("MainActivity", "is_tabs: " + is_tabs);

        // Initialize the base activity and set up the layout
        super.onCreate(savedInstanceState);
        // The binding must be set before configureTabs, showSnackbar and the back callback run,
        // because each of them reaches views through it.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // requireNonNull turns a missing action bar into an immediate exception; the toolbar
        // installed just above is what supplies the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);

        // Setup tabs based on user preferences
        configureTabs(is_tabs, binding.tabLayout, is_swipe, is_icons, is_text, binding.fab, controller.isAdd());

        // Setup dynamic shortcuts for app
        try {
            // The whole shortcut setup sits in a catch-all so a failing ShortcutManager lookup or
            // builder only logs. The single shortcut opens Config.GOOGLE_PLAY_RATE_URL in a
            // viewer.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            ShortcutInfo shortcutRate = new ShortcutInfo.Builder(this, "action_rate")
                    .setShortLabel(getString(R.string.action_rate))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher_round))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Config.GOOGLE_PLAY_RATE_URL)))
                    .build();
            // setDynamicShortcuts replaces the whole dynamic set with this one entry and runs on a
            // new thread so onCreate is not blocked. An exception thrown on that thread is not
            // caught by the surrounding try.
            new Thread(() -> shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcutRate))).start();
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to set dynamic shortcut", e);
        }

        // Clear old database entries to manage storage
        binding.container.postDelayed(() -> {
            // After the 2000 ms delay on the container, the cleanup is handed to the executor so
            // clearOldEntries runs off the main thread; a null database is only logged.
            bg.execute(() -> {
                try {
                    if (controller.getDatabase() != null) {
                        controller.getDatabase().itemDao().clearOldEntries();
                        Log.d("MainActivity", "Old database entries cleared successfully");
                    } else {
                        Log.e("MainActivity", "Cannot clear old entries: database is null");
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Failed to clear old database entries", e);
                }
            });
        }, 2000);

        // Show snackbar notifications based on user settings
        if (is_memorize) {
            // Shown immediately; as with every snackbar here, is_notify suppresses it.
            showSnackbar(getString(R.string.view_restored), Snackbar.LENGTH_SHORT,
                    Color.YELLOW, new Intent(this, SettingsActivity.class));
        }

        // The mute and volume hints are only posted in the three-tab "both" mode, 3000 ms after
        // launch. They exclude each other because one needs is_mute and the other needs !is_mute.
        if (is_mute && is_tabs.equals("both")) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            binding.container.postDelayed(() ->
                    showSnackbar(getString(R.string.video_is_muted), Snackbar.LENGTH_LONG,
                            Color.RED, settingsIntent), 3000);
        }

        if (!is_mute && is_volume && is_tabs.equals("both")) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            binding.container.postDelayed(() ->
                    showSnackbar(getString(R.string.is_volume_sum), Snackbar.LENGTH_LONG,
                            Color.YELLOW, settingsIntent), 3000);
        }

        // Check for app updates in background thread
        bg.execute(() -> {
            try {
                // The update check runs on the executor. When it reports an update, trimCache and
                // the dialog are posted back to the UI thread, because dialogs must be created
                // there.
                if (AppWasUpdated.appWasUpdated(this)) {
                    runOnUiThread(() -> {
                        trimCache();
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.whats_new_title))
                                .setMessage(getString(R.string.whats_new_text))
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                })
                                .show();
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        });

        // OnBackPressedCallback для handleOnBackPressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // isClose is read on each press, so a settings change applies without recreating
                // the activity. With the pager visible, back first steps one tab to the left and
                // falls through to the exit path only on tab 0.
                boolean is_close = controller.isClose();
                if (binding.viewpagerTabs.getVisibility() == View.VISIBLE) {
                    // For example, starting on tab 2 of 3, back goes to tab 1, then to tab 0, and
                    // only the next press starts the exit path.
                    if (binding.viewpagerTabs.getCurrentItem() != 0) {
                        binding.viewpagerTabs.setCurrentItem(binding.viewpagerTabs.getCurrentItem() - 1);
                    } else {
                        // With is_close on, the first press finishes the activity with no
                        // confirmation toast.
                        if (is_close) {
                            finish();
                        } else {
                            // A second press within 2000 ms finishes the activity. After that the
                            // flag clears, so the next press shows the toast again.
                            if (doubleBackToExitPressedOnce) {
                                finish();
                                return;
                            }
                            Toast.makeText(MainActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                            doubleBackToExitPressedOnce = true;
                            // A main-looper Handler clears the flag 2000 ms later; both branches
                            // use the same flag, so the timing rule is identical in
                            // single-fragment mode.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                        }
                    }
                } else {
                    // Single-fragment mode has no tabs to step back through, so back goes straight
                    // to the close or double-press logic.
                    if (is_close) {
                        finish();
                    } else {
                        if (doubleBackToExitPressedOnce) {
                            finish();
                            return;
                        }
                        Toast.makeText(MainActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                        doubleBackToExitPressedOnce = true;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                    }
                }
            }
        };
        // Registering with this activity as the lifecycle owner removes the callback automatically
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Инициализация MobileAds SDK
        MobileAds.initialize(this, () -> {
            Log.d("Ads", "MobileAds SDK инициализирован.");
        });
        // The banner is requested right after SDK initialization starts, without waiting for its
        // completion callback.
        Ads.showBanner(this, this);

        // Enables or disables donation options based on is_pro status
        if (!is_pro) {
            // Users without pro get this donation hint at every launch unless is_notify suppresses
            // it.
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            showSnackbar(getString(R.string.action_donate) + " можно в Настройках", Snackbar.LENGTH_LONG,
                    Color.YELLOW, settingsIntent);
        }

        // The FAB opens AddActivity; its visibility is decided by configureTabs and
        // updateFabVisibility, not here.
        binding.fab.setOnClickListener(
                view -> startActivity(new Intent(MainActivity.this, AddActivity.class)));
    }

    /**
     * Builds a snackbar on the container with a Settings action that launches the given intent and
     * takes its colours from the theme's surface colours; actionColor only tints the action text.
     */
    private void showSnackbar(String message, int duration, int actionColor, Intent settingsIntent) {
        Snackbar snackbar = Snackbar.make(binding.container, message, duration);
        snackbar.setAction(getString(R.string.action_settings), v -> startActivity(settingsIntent));
        snackbar.setActionTextColor(actionColor);
        snackbar.setBackgroundTint(getResources().getColor(R.color.colorSurface, getTheme()));
        snackbar.setTextColor(getResources().getColor(R.color.colorOnSurface, getTheme()));
        // A suppressed message is not queued or remembered; it is simply dropped.
        if (!is_notify) {
            snackbar.show();
        }
    }

    /**
     * Picks one of two layouts from is_tabs. "images", "videos" and "anekdots" show one fragment
     * in binding.fragment, hide the pager and tabs, and return early. "vi", "va", "ia" and "both"
     * fill tabConfigs and continue to the pager setup; any other string falls to the default and
     * gets all three tabs.
     */
    private void configureTabs(String is_tabs, TabLayout tabLayout, boolean is_swipe,
                               boolean is_icons, boolean is_text, FloatingActionButton fab, boolean is_add) {

        List<TabConfig> tabConfigs = new ArrayList<>();

        Log.d("MainActivity", "Configuring tabs, isTabs: " + is_tabs + ", singleFragmentMode: false, isAdd: " + is_add);

        switch (is_tabs) {
            case "images":
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                // The images screen is the only single-fragment layout that can show the FAB, and
                // only when is_add is on.
                binding.fab.setVisibility(is_add ? View.VISIBLE : View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.images);
                // commitNow attaches the fragment synchronously, so it exists before configureTabs
                // returns and onCreate continues.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new ImagesFragment())
                        .commitNow();
                Log.d("MainActivity", "ImagesFragment loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;
            case "videos":
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                binding.fab.setVisibility(View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.videos);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new VideosFragment())
                        .commitNow();
                Log.d("MainActivity", "VideosFragment loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;
            case "anekdots":
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                binding.fab.setVisibility(View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.anekdots);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new AnekdotFragment())
                        .commitNow();
                Log.d("MainActivity", "AnekdotFragment loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;

            case "vi":
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragment()));
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragment()));
                break;
            case "va":
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragment()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragment()));
                break;
            case "ia":
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragment()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragment()));
                break;
            // "both" and any unknown value build the same three tabs: videos at 0, images at 1 and
            // anekdots at 2.
            case "both":
            default:
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragment()));
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragment()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragment()));
                break;
        }

        TabsAdapter tabs_adapter = new TabsAdapter(getSupportFragmentManager(), getLifecycle());
        tabs_adapter.clearList();
        // Fragment, title and icon are added in one pass, so index i in the adapter, in tabTitles
        // and in tabIcons always describes the same tab.
        for (TabConfig config : tabConfigs) {
            tabs_adapter.addFragment(config.fragment);
            tabTitles.add(config.title);
            tabIcons.add(config.icon);
        }

        setupTabsAdapter(tabLayout, is_swipe, is_icons, is_text, fab, is_add, tabs_adapter);
    }

    private void setupTabsAdapter(TabLayout tabLayout, boolean is_swipe, boolean is_icons,
                                  boolean is_text, FloatingActionButton fab, boolean is_add, TabsAdapter tabs_adapter) {
        // The adapter is installed and page 0 selected before the mediator attaches. The FAB is
        // set for position 0 here because the selection listener added below only reacts to later
        // selections.
        binding.viewpagerTabs.setAdapter(tabs_adapter);
        binding.viewpagerTabs.setCurrentItem(0, true);
        updateFabVisibility(tabs_adapter, 0, fab, is_add);
        // Setting the offscreen limit to the tab count (3 in "both" mode) keeps every page created
        // and retained instead of being dropped when it is off screen.
        binding.viewpagerTabs.setOffscreenPageLimit(tabs_adapter.getItemCount());
        // With swiping off, the user changes pages only through the tabs; setCurrentItem still
        // works from code, which the back handler relies on.
        if (!is_swipe) {
            binding.viewpagerTabs.setUserInputEnabled(false);
        }

        // Enable nested scrolling for ViewPager2
        binding.viewpagerTabs.setNestedScrollingEnabled(true);

        new TabLayoutMediator(tabLayout, binding.viewpagerTabs, (tab, position) -> {
            // Text is shown if it was requested or if icons are off, so a tab never ends up with
            // neither. With both flags on, a tab gets text and an icon; with icons on and text
            // off, it gets only the icon.
            if (is_text || !is_icons) {
                tab.setText(tabTitles.get(position));
            }
            if (is_icons) {
                tab.setIcon(tabIcons.get(position));
            }
        }).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Update FAB visibility based on tab selection
                updateFabVisibility(tabs_adapter, tab.getPosition(), fab, is_add);

                // Tell video fragments whether their tab is the selected one
                for (int i = 0; i < tabs_adapter.getItemCount(); i++) {
                    // Every VideosFragment is told whether it sits at the selected position, so
                    // the one leaving view gets false and the one coming into view gets true.
                    Fragment fragment = tabs_adapter.getFragment(i);
                    if (fragment instanceof VideosFragment) {
                        boolean isVideoTab = i == tab.getPosition();
                        ((VideosFragment) fragment).onVisibilityChanged(isVideoTab);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The FAB shows only when is_add is on and the fragment at position is an ImagesFragment. For
     * example, in "vi" mode position 1 shows it and position 0 hides it.
     */
    private void updateFabVisibility(TabsAdapter tabs_adapter, int position, FloatingActionButton fab, boolean is_add) {
        if (!is_add) {
            fab.setVisibility(View.GONE);
            return;
        }

        Fragment fragment = tabs_adapter.getFragment(position);
        fab.setVisibility(fragment instanceof ImagesFragment ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Both flags are read from the controller each time the menu is built, independently of
        // the is_pro field cached in onCreate.
        final boolean is_favor = controller.isFavor();
        final boolean is_pro = controller.isPro();

        if (!is_favor) {
            final MenuItem item = menu.findItem(R.id.action_favimg);
            item.setVisible(false);
        }
        if (is_pro) {
            final MenuItem item = menu.findItem(R.id.action_donate);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id returns its handler's result, which is true for every handler here; any
        // other id goes to the superclass.
        final int id = item.getItemId();

        if (id == R.id.action_settings) {
            return handleSettings();
        }

        if (id == R.id.action_refresh) {
            return handleRefresh();
        }

        if (id == R.id.action_favimg) {
            return handleFavourites();
        }

        if (id == R.id.action_others) {
            return handleOthers();
        }

        if (id == R.id.action_rate) {
            return handleRate();
        }

        if (id == R.id.action_feedback) {
            return handleFeedback();
        }

        if (id == R.id.action_donate) {
            return handleDonate();
        }

        if (id == R.id.action_about) {
            return handleAbout();
        }

        if (id == R.id.action_help) {
            return handleHelp();
        }

        if (id == R.id.clear_cache) {
            return handleClearCache();
        }

        if (id == R.id.action_close) {
            return handleClose();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean handleSettings() {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        return true;
    }

    private boolean handleRefresh() {
        // recreate rebuilds the activity, so onCreate reads all settings again and configureTabs
        // builds a fresh layout from them.
        recreate();
        return true;
    }

    private boolean handleClearCache() {
        // Resetting the cache also clears the stored pro flag, before any background work starts.
        controller.putStoredPro(false); // Reset is_pro to false

        // Очищаем кэш памяти
        Glide.get(MainActivity.this).clearMemory();

        // Glide's memory cache is cleared on the main thread above, while its disk cache and all
        // database work run in this executor task. Each stage has its own catch, so a failing
        // WorkManager or Glide step does not stop the database reset.
        bg.execute(() -> {
            final Context ctx = getApplicationContext();

            // 1) Остановить фоновые загрузки (если вдруг были поставлены)
            try {
                WorkManager wm = WorkManager.getInstance(ctx);
                wm.cancelUniqueWork(VideoPreloadWorker.UNIQUE_ONCE_NAME);
                wm.cancelUniqueWork(VideoPreloadWorker.UNIQUE_PERIODIC_NAME);
                // pruneWork removes records of finished, failed and cancelled work, so the two
                // cancelled preload chains leave no stored history.
                wm.pruneWork();
            } catch (Throwable t) {
                Log.w("MainActivity", "WorkManager cancel failed", t);
            }

            // 2) Glide: чистим disk cache
            try {
                Glide.get(ctx).clearDiskCache();
            } catch (Throwable t) {
                Log.w("MainActivity", "Glide disk cache clear failed", t);
            }

            // 3) Room: чистим данные и offline-файлы
            try {
                // A null database throws here, so the outer catch shows the error toast instead of
                // the success toast.
                if (controller.getDatabase() == null) throw new IllegalStateException("database is null");

                // Lock: чтобы кэш не удалялся параллельно записи
                OfflineCacheLock.lock().lock();
                try {
                    AppDatabase db = controller.getDatabase();

                    // Полная очистка таблицы items
                    db.itemDao().clearAll();

                    // Доп. очистка состояний
                    db.userStateDao().deleteBySectionType(1);
                    db.userStateDao().deleteBySectionType(2);
                    db.userStateDao().deleteBySectionType(3);

                    // 4) Чистим offline video cache (filePath -> удалить файлы, затем очистить таблицу)
                    clearOfflineVideoCache(db, ctx);
                } finally {
                    OfflineCacheLock.lock().unlock();
                }

                Log.d("MainActivity", "Cache reset done");

                // On success, the toast is shown and the activity recreated on the UI thread, so
                // every tab reloads against the emptied data.
                runOnUiThread(() -> {
                    Toast.makeText(MainActivity.this, getString(R.string.clear_cache_success), Toast.LENGTH_LONG).show();
                    recreate();
                });
            } catch (Throwable e) {
                Log.e("MainActivity", "Failed to clear cache", e);
                runOnUiThread(() ->
                        Toast.makeText(MainActivity.this, getString(R.string.gallery_error), Toast.LENGTH_LONG).show()
                );
            }
        });
        return true;
    }

    /**
     * Чистит offline кэш видео полностью:
     * - удаляет реальные файлы, на которые ссылается таблица video_cache (filePath)
     * - дополнительно подчищает директорию video_cache
     * - очищает таблицу video_cache
     */
    private void clearOfflineVideoCache(AppDatabase db, Context appCtx) {
        // Files are deleted before the table is cleared because the rows hold the only list of
        // filePath values. The deleted counter counts only successful deletes, so the log can read
        // entries=5, deletedFiles=3 when two files were already missing or could not be removed.
        int deleted = 0;
        List<VideoCacheEntity> all = db.videoCacheDao().getAll();
        for (VideoCacheEntity e : all) {
            // Null rows are skipped; a row whose file is already missing still counts toward
            // entries but not toward deletedFiles.
            if (e == null) continue;
            File f = new File(e.filePath);
            if (f.exists()) {
                if (f.delete()) deleted++;
                else Log.w("MainActivity", "Failed to delete cached file: " + f.getAbsolutePath());
            }
        }

        // очистка таблицы DAO
        db.videoCacheDao().clearAll();

        // дополнительно: удаляем все файлы из /files/video_cache
        File cacheDir = new File(appCtx.getFilesDir(), "video_cache");
        // The directory sweep removes files left in files/video_cache that no table row pointed
        // to; the directory itself is kept.
        deleteDirContents(cacheDir);

        Log.d("MainActivity", "Offline video cache cleared. entries=" + all.size() + ", deletedFiles=" + deleted);
    }

    /**
     * Recurses into subdirectories before deleting them, because File.delete only removes empty
     * directories. The given directory is emptied but not deleted. A null, missing, non-directory
     * or unlistable path returns at once, and each entry's error is logged so the loop carries on.
     */
    private void deleteDirContents(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File f : files) {
            try {
                if (f.isDirectory()) {
                    deleteDirContents(f);
                }
                if (!f.delete()) {
                    Log.w("MainActivity", "Failed to delete: " + f.getAbsolutePath());
                }
            } catch (Throwable t) {
                Log.w("MainActivity", "Delete error: " + f.getAbsolutePath(), t);
            }
        }
    }

    private boolean handleFavourites() {
        // Playback is released before favourites opens, so no player keeps running behind the new
        // activity.
        GSYVideoManager.releaseAllVideos();
        startActivity(new Intent(MainActivity.this, FavActivity.class));
        return true;
    }

    private boolean handleOthers() {
        // A failure to start the activity, such as no installed app able to open the link, is
        // logged instead of crashing the activity.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to open others URL", e);
        }
        return true;
    }

    private boolean handleRate() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Config.GOOGLE_PLAY_RATE_URL)));
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to open rate URL", e);
        }
        return true;
    }

    private boolean handleFeedback() {
        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; the
        // recipients and subject travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        String[] recipients = {"feedback@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.action_feedback));
        try {
            startActivity(emailIntent);
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to send feedback email", e);
        }
        return true;
    }

    private boolean handleDonate() {
        try {
            startActivity(new Intent(MainActivity.this, License.class));
        } catch (Throwable e) {
            Log.e("MainActivity", "Failed to open License activity", e);
        }
        return true;
    }

    private boolean handleAbout() {
        final PackageManager pm = getPackageManager();
        final ApplicationInfo ai = getApplicationInfo();
        // The dialog title puts the action label on the first line and the app label plus
        // versionName on the second.
        final String appName = ai.loadLabel(pm).toString();
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "Failed to get version name", e);
        }

        final SpannableString s = new SpannableString(getString(R.string.about_text));
        // Linkify marks web addresses, email addresses and phone numbers in the text. The message
        // TextView also needs LinkMovementMethod for those links to respond to taps.
        Linkify.addLinks(s, Linkify.ALL);
        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.action_about) + '\n' + appName + ' ' + version)
                .setMessage(s)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                })
                .show();
        // findViewById on the dialog only finds the message view once show() has built it;
        // requireNonNull turns an absent view into an exception here.
        final TextView tv = Objects.requireNonNull(d.findViewById(android.R.id.message));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    private boolean handleHelp() {
        // Uses the same link handling as handleAbout, with the help text and no version lookup.
        final SpannableString s = new SpannableString(getString(R.string.help_text));
        Linkify.addLinks(s, Linkify.ALL);
        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.action_help))
                .setMessage(s)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                })
                .show();
        final TextView tv = Objects.requireNonNull(d.findViewById(android.R.id.message));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    private boolean handleClose() {
        // Releasing all players before finish stops playback immediately, instead of waiting for
        // onPause or onDestroy.
        GSYVideoManager.releaseAllVideos();
        finish();
        return true;
    }

    /**
     * Reached from the update-check path on the UI thread. Glide requires clearMemory on the main
     * thread and clearDiskCache off it, so only the disk clear goes to the executor.
     */
    public void trimCache() {
        Glide.get(this).clearMemory();
        bg.execute(() -> {
            Glide.get(this).clearDiskCache();
        });
    }

    @Override
    protected void onPause() {
        // Pause the video playback when the activity is not in the foreground
        if (GSYVideoManager.instance().getPlayTag() != null) {
            // A non-null play tag is the test used throughout for an active player; without one
            // there is nothing to pause.
            GSYVideoManager.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensure that video is paused when switching to a non-video tab
        if (binding.viewpagerTabs.getVisibility() == View.VISIBLE) {
            // The current tab is captured now, before the posted loop runs.
            final int currentTab = binding.viewpagerTabs.getCurrentItem();
            TabsAdapter adapter = (TabsAdapter) binding.viewpagerTabs.getAdapter();
            if (adapter != null) {
                // post defers the loop until after work already queued on the main thread; each
                // VideosFragment is then told whether it is the visible tab.
                binding.viewpagerTabs.post(() -> {
                    boolean hasVisibleVideo = false;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        Fragment fragment = adapter.getFragment(i);
                        if (fragment instanceof VideosFragment) {
                            boolean isVisible = i == currentTab;
                            ((VideosFragment) fragment).onVisibilityChanged(isVisible);
                            if (isVisible) {
                                Log.d("MainActivity", "onResume: Restored VideosFragment visibility at position: " + currentTab);
                                hasVisibleVideo = true;
                            }
                        }
                    }
                    // The shared player resumes only if the current tab holds a VideosFragment.
                    // For example, returning to the app on the images tab in "both" mode keeps it
                    // paused.
                    if (GSYVideoManager.instance().getPlayTag() != null) {
                        if (hasVisibleVideo) {
                            Log.d("MainActivity", "onResume: Resuming GSYVideoManager for visible video tab");
                            GSYVideoManager.onResume();
                        } else {
                            Log.d("MainActivity", "onResume: Keeping GSYVideoManager paused because current tab is not video");
                            GSYVideoManager.onPause();
                        }
                    }
                });
            }
        } else if (GSYVideoManager.instance().getPlayTag() != null) {
            // Without the pager, the single fragment is the only content, so any active player is
            // resumed directly.
            Log.d("MainActivity", "onResume: Resuming GSYVideoManager in single-fragment mode");
            GSYVideoManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Освобождаем рекламу
        if (!is_pro) {
            Ads.destroyBanner();
        }

        // Release all video resources to free up memory
        if (GSYVideoManager.instance().getPlayTag() != null) {
            // Release and disableMediaCodec only run when a play tag shows an active player.
            GSYVideoManager.releaseAllVideos();
            GSYVideoType.disableMediaCodec();
        }
        // Сброс флага Double Back
        doubleBackToExitPressedOnce = false;
    }
}
