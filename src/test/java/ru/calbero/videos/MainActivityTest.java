/*
 * Tests MainActivity from start to exit: tab and section layout as set by the tabs-list setting,
 * the floating button shown only on the pictures section, the what's-new dialog, the rate shortcut
 * and the trimming of old rows at start. Further tests cover the snackbars and ads that depend on
 * the mute, notify and pro settings, every menu action, cache clearing of tables and files, and
 * the back-button rules. Most tests launch through start(), so the manifest's launcher entry is
 * checked each time as well.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.db.UserStateEntity;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.util.AppController;

public class MainActivityTest extends AppTest {
    /**
     * Prefix shared by the rate and other-apps menu links and the rate shortcut.
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    /** Starts the main screen the way the launcher does, through the manifest's launcher entry. */
    private static MainActivity start() {
        // Taking the launch intent from the package manager proves the manifest names MainActivity
        // as the launcher.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static String tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        // Joins tab titles with commas and no spaces, the form the expected strings use.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    private static int fab(MainActivity activity) {
        return activity.findViewById(R.id.fab).getVisibility();
    }

    /** The text of the snackbar shown last, or null when none is shown. */
    private static String snackbar(MainActivity activity) {
        // Takes the text of the last snackbar layout found in the container. If several are
        // stacked, the later child wins, and null means none is attached.
        ViewGroup container = activity.findViewById(R.id.container);
        String text = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                text = ((TextView) container.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
            }
        }
        return text;
    }

    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * A bare picture row in the given section, with only the fields this test needs set.
     */
    private static ItemEntity row(int lid, int razdel) {
        ItemEntity row = new ItemEntity();
        row.lid = lid;
        row.razdel = razdel;
        row.url = "https://humor.example/media/pic/101.png";
        row.time = "2024-03-01 09:15:00";
        return row;
    }

    @Test
    public void startShowsTabsFabOnImagesNoAdWhatsNewRateShortcutAndTrimsOldRows() {
        AppDatabase db = app().getDatabase();
        // Inserts 1001 rows, lids 5000 to 6000, in one transaction, so the start has enough old
        // rows to trim.
        inBackground(() -> {
            db.runInTransaction(() -> {
                for (int lid = 5000; lid <= 6000; lid++) db.itemDao().insertItem(row(lid, 1));
            });
            return null;
        });
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof AppController);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals("Видео,Картинки,Анекдоты", tabTitles(activity));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The floating button shows only while the pictures tab (index 1) is selected, and hides
        // again on the jokes tab.
        assertEquals(View.GONE, fab(activity));
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, fab(activity));
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, fab(activity));

        // The what's-new dialog opens on start, and the start stores 50010 under last_code.
        waitFor("what's new dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.whats_new_title), dialogTitle(ShadowDialog.getLatestDialog()));
        assertEquals(50010, app().getSharedPreferences().getInt("last_code", 0));

        // The rate shortcut is added in the background, so the test waits until exactly one
        // dynamic shortcut exists.
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        waitFor("rate shortcut", () -> shortcuts.getDynamicShortcuts().size() == 1);
        ShortcutInfo rate = shortcuts.getDynamicShortcuts().get(0);
        assertEquals("action_rate", rate.getId());
        assertEquals(STORE + "details?id=ru.calbero.videos", rate.getIntent().getDataString());

        // Row 5000 is still there right after start. After the delay the oldest row is gone, while
        // the newest, 6000, is kept.
        assertNotNull(inBackground(() -> db.itemDao().getOneData(5000, 1)));
        idleFor(2000);
        waitFor("oldest row trimmed", () -> inBackground(() -> db.itemDao().getOneData(5000, 1)) == null);
        assertNotNull(inBackground(() -> db.itemDao().getOneData(6000, 1)));
        // An ad request is made and fails in the test setup. The failure shows in the ad library's
        // log.
        assertTrue(ShadowLog.getLogsForTag("YandexMobileAds").stream().anyMatch(l -> l.msg.startsWith("AdRequestError")));
    }

    @Test
    public void tabSettingGivesTwoTabsOrOneSectionUnderItsTitle() {
        // Two-letter values give two tabs. Only the pictures-and-jokes pair shows the floating
        // button, because in the other pairs the pictures tab is not the first one shown.
        String[][] twoTabs = {{"vi", "Видео,Картинки"}, {"va", "Видео,Анекдоты"}, {"ia", "Картинки,Анекдоты"}};
        for (String[] c : twoTabs) {
            setPref("dvc_tabs_list", c[0]);
            MainActivity activity = start();
            assertEquals(c[0], c[1], tabTitles(activity));
            assertEquals(c[0], c[0].equals("ia") ? View.VISIBLE : View.GONE, fab(activity));
        }
        String[][] oneSection = {{"videos", "Видео"}, {"images", "Картинки"}, {"anekdots", "Анекдоты"}};
        // One-section values hide both tab views, show the single fragment and put the section
        // title in the action bar. The floating button shows only for pictures.
        for (String[] c : oneSection) {
            setPref("dvc_tabs_list", c[0]);
            MainActivity activity = start();
            assertEquals(c[0], View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
            assertEquals(c[0], View.GONE, activity.findViewById(R.id.viewpagerTabs).getVisibility());
            assertEquals(c[0], View.VISIBLE, activity.findViewById(R.id.fragment).getVisibility());
            assertEquals(c[1], activity.getSupportActionBar().getTitle().toString());
            assertEquals(c[0], c[0].equals("images") ? View.VISIBLE : View.GONE, fab(activity));
        }
    }

    @Test
    public void snackbarsAndAdFollowTheSettings() throws Exception {
        // Material's SnackbarManager is one per process: drop the snackbar an earlier test left current.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        setPref("dvc_tabs_list", "both");
        setPref("dv_is_mute", true);
        MainActivity muted = start();
        // When muted, the donate hint comes first, and after three seconds it is replaced by the
        // muted-video notice.
        assertEquals(muted.getString(R.string.action_donate) + " можно в Настройках", snackbar(muted));
        idleFor(3000);
        assertEquals(muted.getString(R.string.video_is_muted), snackbar(muted));

        // Logs are cleared so the empty check below sees only this start. With notify and pro on,
        // no snackbar shows and no ad request is logged.
        ShadowLog.clear();
        setPref("dv_is_notify", true);
        setPref("is_pro", true);
        MainActivity quiet = start();
        idleFor(3000);
        assertNull(snackbar(quiet));
        assertTrue(ShadowLog.getLogsForTag("YandexMobileAds").isEmpty());
    }

    @Test
    public void menuOpensStoreMailAboutHelpRefreshesAndCloses() {
        // Sets last_code to the value a first start stores (see the start test) before the
        // activity is built with no launch intent.
        app().getSharedPreferences().edit().putInt("last_code", 50010).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_others);
        // The rate item and the rate shortcut open the same store page.
        assertEquals(STORE + "dev?id=DEVELOPER_ID", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_rate);
        assertEquals(STORE + "details?id=ru.calbero.videos", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_feedback);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadow.clickMenuItem(R.id.action_about);
        assertEquals("О приложении\nПриколы 5.5-google", dialogTitle(ShadowDialog.getLatestDialog()));
        shadow.clickMenuItem(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.action_help), dialogTitle(help));
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        // Refresh recreates the activity, so the controller then holds a new instance. Close is
        // sent to that new one and finishes it.
        shadow.clickMenuItem(R.id.action_refresh);
        idleFor(10);
        assertNotSame(activity, controller.get());
        shadowOf(controller.get()).clickMenuItem(R.id.action_close);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheTablesAndTheOfflineFiles() throws Exception {
        AppDatabase db = app().getDatabase();
        // The cache folder gets a file the video table knows and a stray one. Clearing must empty
        // the folder, not just delete the recorded file.
        File dir = new File(app().getFilesDir(), "video_cache");
        dir.mkdirs();
        File cached = new File(dir, "201.mp4");
        Files.write(cached.toPath(), new byte[]{1});
        Files.write(new File(dir, "stray.tmp").toPath(), new byte[]{1});
        inBackground(() -> {
            db.itemDao().insertItem(row(9999, 1));
            UserStateEntity state = new UserStateEntity();
            state.sectionType = 2;
            state.lastId = 203;
            state.lastDate = "2024-04-03 11:00:00";
            db.userStateDao().insert(state);
            VideoCacheEntity video = new VideoCacheEntity();
            video.videoId = 201;
            video.filePath = cached.getAbsolutePath();
            video.downloadedAt = System.currentTimeMillis();
            db.videoCacheDao().upsert(video);
            return null;
        });
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.clear_cache);
        // Clearing runs in the background, and the success toast marks its end, so the table
        // checks come after it.
        waitFor("cache cleared toast", () -> activity.getString(R.string.clear_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(inBackground(() -> db.itemDao().getOneData(9999, 1)));
        assertNull(inBackground(() -> db.userStateDao().getLastIdSync(2)));
        assertTrue(inBackground(() -> db.videoCacheDao().getAll()).isEmpty());
        assertEquals(List.of(), List.of(dir.list()));
    }

    @Test
    public void backStepsTabsLeftThenExitsOnTheSecondPress() {
        MainActivity activity = start();
        ViewPager2 tabs = activity.findViewById(R.id.viewpagerTabs);
        // Back first steps the tabs left one at a time (2, then 1, then 0).
        tabs.setCurrentItem(2, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, tabs.getCurrentItem());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, tabs.getCurrentItem());
        // On the first tab, the first press only shows the press-twice toast, and the second press
        // finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_twice), ShadowToast.getTextOfLatestToast());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAtOnceWithTheCloseSettingInOneSection() {
        // With the close setting on and a single section, one back press finishes at once with no
        // toast step.
        setPref("dv_is_close", true);
        setPref("dvc_tabs_list", "images");
        MainActivity activity = start();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
