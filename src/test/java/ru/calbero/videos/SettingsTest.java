/*
 * Robolectric tests of the settings screen. The first test opens settings from the main menu and
 * checks three effects: choosing a tab layout changes the tab count, moving the volume seek bar
 * stores a float, and tapping donate opens License. The second test walks every switch and list
 * and checks two things: what the fragment shows matches what AppController reads, and changing
 * the control changes that read. Both tests reach the screen through settings(), which hands back
 * the preference fragment in R.id.settings.
 */
package ru.calbero.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.License;

public class SettingsTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so the fragment is attached
     * before findFragmentById looks it up. Callers pass either the intent MainActivity started or
     * an empty one for a fresh screen.
     */
    private static PreferenceFragmentCompat settings(Intent intent) {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static int tabCount(ActivityController<MainActivity> main) {
        return ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabCount();
    }

    @Test
    public void menuSettingsChangeTabsVolumeAndOpenDonate() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh test app shows three tabs; the assertion after recreate() depends on this
        // starting count.
        assertEquals(3, tabCount(main));
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Robolectric only records the intent the menu click started, so the settings activity is
        // built by hand from that intent to carry any extras it holds.
        PreferenceFragmentCompat f = settings(shadowOf(main.get()).getNextStartedActivity());

        ListPreference tabs = f.findPreference("dvc_tabs_list");
        tabs.performClick();
        // The choice dialog is shown through the main looper, so the looper must be idled before
        // getLatestDialog can return it. The second idle lets the chosen value be stored.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is the second entry, which must store "vi"; recreate() then rebuilds the main
        // screen from it with two tabs.
        shadowOf(choices).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vi", app().isTabs());
        main.recreate();
        assertEquals(2, tabCount(main));

        SeekBarPreference volume = f.findPreference("dv_custom_volume_seek");
        assertEquals(20, volume.getValue());
        // callChangeListener runs only the change listener and persists nothing itself. The
        // listener writes dv_custom_volume as a float of value/100, so 50 becomes 0.5f.
        volume.callChangeListener(50);
        assertEquals(0.5f, (Float) PreferenceManager.getDefaultSharedPreferences(app()).getAll().get("dv_custom_volume"), 0f);
        // A newly built settings screen shows 50 again, so the seek bar's value survives outside
        // the first fragment.
        assertEquals(50, ((SeekBarPreference) settings(new Intent()).findPreference("dv_custom_volume_seek")).getValue());

        f.findPreference("dv_donate").performClick();
        // Donate starts License as an activity of the settings screen, not of MainActivity.
        assertEquals(License.class.getName(), shadowOf(f.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everySettingTheAppReadsHasAControlWritingWhatItReads() {
        // Each switch key is paired with the AppController getter that should read it.
        // LinkedHashMap keeps the listed order, so failures are reported in that order and each
        // click runs on the state the earlier ones left.
        AppController c = app();
        Map<String, Supplier<Boolean>> switches = new LinkedHashMap<>();
        switches.put("dv_is_icons", c::isIcons);
        switches.put("dv_is_tab_text", c::isTabText);
        switches.put("dv_is_swipe", c::isSwipe);
        switches.put("dv_is_favor", c::isFavor);
        switches.put("dv_is_add", c::isAdd);
        switches.put("dv_is_notify", c::isNotify);
        switches.put("dv_is_close", c::isClose);
        switches.put("dv_is_autostart", c::isAs);
        switches.put("dv_is_looping", c::isLoop);
        switches.put("dv_is_speed", c::isSpeed);
        switches.put("dv_is_mute", c::isMute);
        switches.put("dv_is_mute_default", c::isMuteByDefault);
        switches.put("dv_is_show_mute", c::isShowMute);
        switches.put("dv_is_volume", c::isVolume);
        switches.put("dv_is_like", c::isLike);
        switches.put("dv_is_share", c::isShare);
        switches.put("dv_is_comments", c::isComments);
        switches.put("dv_is_download", c::isDownload);
        switches.put("dv_is_info", c::isInfo);
        switches.put("dv_is_report", c::isReport);
        switches.put("dv_is_zoom", c::isZoom);
        switches.put("dvc_is_memory_videos", c::isMemoryVideos);
        switches.put("dvc_is_memory_images", c::isMemoryImages);
        switches.put("dvc_is_memory_anekdots", c::isMemoryAnekdots);
        switches.put("dv_is_offline_preload", c::isOfflinePreloadEnabled);
        switches.put("dv_is_offline_preload_wifi_only", c::isOfflinePreloadEnabledWifi);
        switches.put("dv_is_offline_preload_charge_only", c::isOfflinePreloadEnabledCharger);
        // These getters return values of differing types, so each is compared by its
        // String.valueOf text against the entry value.
        Map<String, Supplier<Object>> lists = new LinkedHashMap<>();
        lists.put("dvc_theme_list", c::isDark);
        lists.put("dvc_tabs_list", c::isTabs);
        lists.put("dv_preload_interval", c::getOfflinePreloadIntervalMinutes);
        lists.put("dv_preload_max_cache", c::getOfflinePreloadMaxCacheBytes);

        PreferenceFragmentCompat f = settings(new Intent());
        // Two checks per switch: the shown state must equal the getter, and one click must flip
        // what the getter returns. The flip proves the control writes the same key the app reads.
        switches.forEach((key, read) -> {
            TwoStatePreference p = f.findPreference(key);
            assertNotNull(key, p);
            boolean shown = p.isChecked();
            assertEquals(key + " shows what the app uses", read.get(), shown);
            p.performClick();
            assertEquals(key, !shown, read.get());
        });
        lists.forEach((key, read) -> {
            ListPreference p = f.findPreference(key);
            assertNotNull(key, p);
            // Every entry value is set in turn. A numeric getter such as
            // getOfflinePreloadIntervalMinutes must give back a number whose decimal text equals
            // the entry.
            for (CharSequence value : p.getEntryValues()) {
                p.setValue(value.toString());
                assertEquals(key, value.toString(), String.valueOf(read.get()));
            }
        });
    }
}
