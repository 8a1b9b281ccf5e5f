/*
 * Hosts the favorites screen, showing saved videos, images and anekdots either as swipeable tabs
 * or as a single fragment, chosen from settings that AppController supplies. onCreate reads those
 * settings once, builds the toolbar, and calls configureTabs. configureTabs either mounts one
 * fragment directly or fills a TabsAdapter that setupTabsAdapter wires to the pager and tab strip.
 * The title and icon lists are shared state filled in the same order as the adapter, so a pager
 * position indexes all three. The menu handler, back handling and lifecycle overrides release or
 * pause GSYVideoManager playback before the screen goes away. Two static helpers clear the Glide
 * disk cache and export an ImageView bitmap as a shareable content Uri.
 */
package ru.calbero.videos.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.yandex.mobile.ads.common.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.calbero.videos.Config;
import ru.calbero.videos.R;
import ru.calbero.videos.SettingsActivity;
import ru.calbero.videos.adapter.TabsAdapter;
import ru.calbero.videos.databinding.ActivityMainBinding;
import ru.calbero.videos.util.Ads;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.License;

public class FavActivity extends AppCompatActivity {

    /**
     * Tab titles by pager position, filled by configureTabs in the same order as the adapter's
     * fragments and read by the TabLayoutMediator.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Drawable resource ids by pager position, kept in step with tabTitles.
     */
    private final ArrayList<Integer> tabIcons = new ArrayList<>();
    /**
     * Set by a first back press and cleared by the handler 2000 ms later, so only a second press
     * inside that window closes the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityMainBinding binding;
    private final AppController controller = AppController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read once per creation; the refresh menu item calls recreate() so that
        // changed settings are read again.
        final String isTab = controller.isTabs();
        final boolean isSwipe = controller.isSwipe();
        final boolean isIcons = controller.isIcons();
        final boolean isTabText = controller.isTabText();
        final boolean isAdd = controller.isAdd();

        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Настройка FloatingActionButton
        binding.fab.setVisibility(View.GONE);

        // Настройка Toolbar
        setSupportActionBar(binding.toolbar);
        // Throws if no action bar is set, but setSupportActionBar just above always installs the
        // toolbar as one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Настройка табов и фрагментов
        configureTabs(isTab, binding.tabLayout, isSwipe, isIcons, isTabText, binding.fab, isAdd);

        // Инициализация рекламы
        MobileAds.initialize(this, () -> Ads.showBanner(this, FavActivity.this));

        // Настройка OnBackPressed через OnBackPressedDispatcher
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In tab mode, back first steps one page left, so from the third tab it takes two
                // presses to reach the first before exit handling starts. In single-fragment modes
                // the pager is GONE, so back goes straight to the double-press check.
                if (binding.viewpagerTabs.getVisibility() == View.VISIBLE && binding.viewpagerTabs.getCurrentItem() != 0) {
                    binding.viewpagerTabs.setCurrentItem(binding.viewpagerTabs.getCurrentItem() - 1);
                } else {
                    if (doubleBackToExitPressedOnce) {
                        // Playback is released before finish() so no video keeps playing after the
                        // screen closes.
                        GSYVideoManager.releaseAllVideos();
                        finish();
                    } else {
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(FavActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                        // Resets the flag on the main looper after 2 seconds; a press after that
                        // shows the toast again instead of exiting.
                        handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * The value of isTab picks the layout. "vi", "ia" and "va" give two tabs, "videos", "images"
     * and "anekdots" mount a single fragment and return early, and any other value gives all three
     * tabs.
     */
    private void configureTabs(String isTab, TabLayout tabLayout, boolean isSwipe, boolean isIcons,
                               boolean isTabText, FloatingActionButton floatingActionButton, boolean isAdd) {
        List<TabConfig> tabConfigs = new ArrayList<>();

        Log.d("FavActivity", "Configuring tabs, isTabs: " + isTab + ", singleFragmentMode: false, isAdd: " + isAdd);

        switch (isTab) {
            case "vi":
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragmentFav()));
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragmentFav()));
                break;
            case "ia":
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragmentFav()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragmentFav()));
                break;
            case "va":
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragmentFav()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragmentFav()));
                break;
            case "videos":
                // Single-fragment mode shows the plain fragment container and hides the pager and
                // tab strip, so the back handler's pager branch never applies.
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                binding.fab.setVisibility(View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.videos);
                // commitNow attaches the fragment synchronously, so it is in place before the log
                // line and before onCreate continues.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new VideosFragmentFav())
                        .commitNow();
                Log.d("FavActivity", "VideosFragmentFav loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;
            case "images":
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                // Of the single-fragment modes, only images can show the FAB, and only when isAdd
                // is true; the tab modes keep it hidden.
                binding.fab.setVisibility(isAdd ? View.VISIBLE : View.GONE); // Показываем FAB для ImagesFragmentFav
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.images);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new ImagesFragmentFav())
                        .commitNow();
                Log.d("FavActivity", "ImagesFragmentFav loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;
            case "anekdots":
                binding.fragment.setVisibility(View.VISIBLE);
                binding.viewpagerTabs.setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
                binding.appBarLayout.setVisibility(View.VISIBLE);
                binding.fab.setVisibility(View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.anekdots);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new AnekdotFragmentFav())
                        .commitNow();
                Log.d("FavActivity", "AnekdotFragmentFav loaded, fragment visibility: " + binding.fragment.getVisibility());
                return;
            default:
                // Default order is videos, images, anekdots, so position 0 is videos, 1 is images
                // and 2 is anekdots.
                tabConfigs.add(new TabConfig(getString(R.string.videos), R.drawable.outline_movie_24, new VideosFragmentFav()));
                tabConfigs.add(new TabConfig(getString(R.string.images), R.drawable.outline_image_24, new ImagesFragmentFav()));
                tabConfigs.add(new TabConfig(getString(R.string.anekdots), R.drawable.outline_emoji_emotions_24, new AnekdotFragmentFav()));
                break;
        }

        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), getLifecycle());
        // Called before the loop adds fragments, which then receive positions in the order of
        // tabConfigs.
        tabsAdapter.clearList();
        // Adding the fragment, title and icon in one pass keeps the three lists aligned by
        // position.
        for (TabConfig config : tabConfigs) {
            tabsAdapter.addFragment(config.fragment);
            tabTitles.add(config.title);
            tabIcons.add(config.icon);
        }
        setupTabsAdapter(tabLayout, isSwipe, isIcons, isTabText, floatingActionButton, isAdd, tabsAdapter);
    }

    private void setupTabsAdapter(TabLayout tabLayout, boolean isSwipe, boolean isIcons, boolean isTabText,
                                  FloatingActionButton floatingActionButton, boolean isAdd, TabsAdapter tabsAdapter) {
        binding.viewpagerTabs.setAdapter(tabsAdapter);
        // Opens on the first tab; the back handler treats position 0 as the place where exit
        // handling begins.
        binding.viewpagerTabs.setCurrentItem(0, true);
        // Keeps every page's fragment alive rather than only neighbours, e.g. 3 with the default
        // layout, so swiping does not rebuild pages.
        binding.viewpagerTabs.setOffscreenPageLimit(tabsAdapter.getItemCount());
        // With swipe disabled, pages change only through the tab strip.
        if (!isSwipe) {
            binding.viewpagerTabs.setUserInputEnabled(false);
        }

        new TabLayoutMediator(tabLayout, binding.viewpagerTabs, (tab, position) -> {
            // Text is shown when tab text is on or icons are off, so a tab never ends up with
            // neither. Icons off gives text only, icons and text on give both, and icons on with
            // text off gives an icon only.
            if (isTabText || !isIcons) {
                tab.setText(tabTitles.get(position));
            }
            if (isIcons) {
                tab.setIcon(tabIcons.get(position));
            }
        }).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tells every VideosFragmentFav whether it is the selected page. Selecting images
                // at position 1 in the default layout passes false to the videos fragment at
                // position 0.
                for (int i = 0; i < tabsAdapter.getItemCount(); i++) {
                    Fragment fragment = tabsAdapter.getFragment(i);
                    if (fragment instanceof VideosFragmentFav) {
                        ((VideosFragmentFav) fragment).onVisibilityChanged(i == tab.getPosition());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final boolean isFavor = controller.isFavor();
        final boolean isPro = controller.isPro();
        // Favorites are hidden when disabled and donate is hidden for pro users.
        if (!isFavor) {
            menu.findItem(R.id.action_favimg).setVisible(false);
        }
        if (isPro) {
            menu.findItem(R.id.action_donate).setVisible(false);
        }
        // Last step hides the favorites item whatever the flags above set.
        menu.findItem(R.id.action_favimg).setVisible(false);
        // Returning true makes the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.action_refresh) {
            // Rebuilds the activity, which rereads settings in onCreate and rebuilds tabs or the
            // fragment.
            recreate();
            return true;
        }
        if (id == R.id.action_others) {
            // Any failure, such as no app able to open the link, is swallowed so the menu tap
            // cannot crash the screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GOOGLE_PLAY_URL)));
            } catch (Throwable e) {
                // Ignore
            }
            return true;
        }
        if (id == R.id.action_rate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GOOGLE_PLAY_RATE_URL)));
            } catch (Throwable e) {
                // Ignore
            }
            return true;
        }
        if (id == R.id.action_feedback) {
            // ACTION_SENDTO with a mailto: Uri limits the chooser to email apps; recipient and
            // subject are prefilled as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.action_feedback));
            try {
                startActivity(emailIntent);
            } catch (Throwable e) {
                // Ignore
            }
            return true;
        }
        if (id == R.id.action_donate) {
            try {
                startActivity(new Intent(this, License.class));
            } catch (Throwable e) {
                // Ignore
            }
            return true;
        }
        if (id == R.id.action_about) {
            String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // Stays empty if the package lookup fails, so the title then shows only the app name.
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
            String about = getString(R.string.about_text);
            SpannableString s = new SpannableString(about);
            // Turns web addresses, email addresses and phone numbers in the text into link spans.
            Linkify.addLinks(s, Linkify.ALL);
            final AlertDialog d = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.action_about) + "\n" + appName + " " + version)
                    .setMessage(s)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();
            // The message TextView exists only after show(), and without this movement method the
            // link spans would not respond to taps.
            Objects.requireNonNull((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            return true;
        }
        if (id == R.id.action_help) {
            String helpText = getString(R.string.help_text);
            SpannableString s = new SpannableString(helpText);
            Linkify.addLinks(s, Linkify.ALL);
            final AlertDialog d = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.action_help))
                    .setMessage(s)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();
            Objects.requireNonNull((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            return true;
        }
        if (id == R.id.action_close) {
            // Close and the toolbar's up arrow both release playback and finish, the same as a
            // confirmed double back press.
            GSYVideoManager.releaseAllVideos();
            finish();
            return true;
        }
        if (id == android.R.id.home) {
            GSYVideoManager.releaseAllVideos();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disk cache clearing runs on a new thread because Glide requires clearDiskCache off the main
     * thread. Playback is paused at once on the caller's thread without waiting for the clear.
     */
    public static void trimCache(Context context) {
        try {
            Thread cacheThread = new Thread(() -> {
                try {
                    Glide.get(context).clearDiskCache();
                } catch (Exception e) {
                    Log.e("FavActivity", "Failed to clear Glide cache", e);
                }
            });
            cacheThread.start();
            GSYVideoManager.onPause();
        } catch(Exception e) {
            Log.e("FavActivity", "Failed to trim cache", e);
        }
    }

    /**
     * Returns null if the view shows no BitmapDrawable or if writing or Uri creation fails.
     * Otherwise it returns a content Uri for a new PNG in the app's external Pictures directory.
     */
    public static Uri getLocalBitmapUri(@NonNull ImageView imageView, @NonNull Context context) {
        Uri bmpUri = null;
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
        try {
            // A millisecond timestamp in the name gives each export its own file rather than
            // overwriting the previous one.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "calbero_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored by the encoder.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match a FileProvider configured for the app, or the call throws
            // and the catch below returns null.
            bmpUri = FileProvider.getUriForFile(context, "com.calbero.videos.fileprovider", file);
        } catch (Throwable e) {
            Log.e("FavActivity", "Failed to create bitmap URI", e);
        }
        return bmpUri;
    }

    @Override
    protected void onPause() { GSYVideoManager.onPause(); super.onPause(); }

    /**
     * Video resumes only after the superclass has resumed the activity.
     */
    @Override
    protected void onResume() {  super.onResume(); GSYVideoManager.onResume(); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed only for non-pro users, matching the isPro check that hides
        // donate in the menu.
        if(!controller.isPro()) {
            Ads.destroyBanner();
        }
        doubleBackToExitPressedOnce = false;
    }

    /**
     * Groups each tab's title, icon and fragment so configureTabs can build them together and then
     * copy them into the adapter and the two parallel lists.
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
}
