/*
 * Shows the settings screen. onCreate inflates the layout binding and adds a SettingsFragment to
 * the settings container on first creation only. The fragment loads the preference hierarchy and
 * links one seek bar to AppController. It converts in both directions between the bar's integer
 * percent and the stored volume, which runs from 0 to 1.
 */
package ru.calbero.videos;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import ru.calbero.videos.databinding.SettingsActivityBinding;
import ru.calbero.videos.util.AppController;

/**
 * Экран настроек: root_preferences в контейнере settings. Most settings are read again only when
 * a screen is (re)created.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivityBinding binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The fragment manager restores the fragment itself after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // The seek bar works in percent, the stored dv_custom_volume stays a float 0..1.
            SeekBarPreference volume = findPreference("dv_custom_volume_seek");
            // findPreference returns null when the XML declares no preference with this key, and
            // then the volume bridge is skipped entirely.
            if (volume != null) {
                // Scales the stored fraction to the bar's integer range with rounding, so a stored
                // 0.375 gives 37.5, which rounds to 38.
                volume.setValue(Math.round(AppController.getInstance().getCustomVolume() * 100));
                volume.setOnPreferenceChangeListener((preference, newValue) -> {
                    // newValue arrives as the bar's Integer. Dividing by 100f, not 100, keeps the
                    // fraction, so 38 stores 0.38 instead of 0. Returning true lets the preference
                    // keep the new position.
                    AppController.getInstance().setCustomVolume((Integer) newValue / 100f);
                    return true;
                });
            }
        }
    }
}
