/*
 * One shared instance keeps three switches in public fields. init replaces them with saved values,
 * and each save method sets the field first and then writes the same value to the preferences
 * file. Defaults are vibration and volume key on and floating off; they appear both in the field
 * initialisers and in init's fallbacks, so the two places must change together.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User options from the settings page, held in memory and saved to SharedPreferences.
 */
public class CacheConfig {

    private static final String PREFS_NAME = "vb_config";
    private static final String KEY_VIBRATION = "vibration_enabled";
    private static final String KEY_VOLUME_KEY = "volume_key_enabled";
    private static final String KEY_FLOAT = "float_enabled";

    private static final CacheConfig INSTANCE = new CacheConfig();

    /**
     * Before init runs, readers see these defaults, not saved values.
     */
    public boolean vibrationEnabled = true;
    public boolean volumeKeyEnabled = true;
    public boolean floatEnabled = false;

    private CacheConfig() {
    }

    public static CacheConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences prefs = getPrefs(context);
        vibrationEnabled = prefs.getBoolean(KEY_VIBRATION, true);
        volumeKeyEnabled = prefs.getBoolean(KEY_VOLUME_KEY, true);
        floatEnabled = prefs.getBoolean(KEY_FLOAT, false);
    }

    public void saveVibrationEnabled(Context context, boolean enabled) {
        vibrationEnabled = enabled;
        // apply writes in the background, so the field is current before the file is.
        getPrefs(context).edit().putBoolean(KEY_VIBRATION, enabled).apply();
    }

    public void saveVolumeKeyEnabled(Context context, boolean enabled) {
        volumeKeyEnabled = enabled;
        getPrefs(context).edit().putBoolean(KEY_VOLUME_KEY, enabled).apply();
    }

    public void saveFloatEnabled(Context context, boolean enabled) {
        floatEnabled = enabled;
        getPrefs(context).edit().putBoolean(KEY_FLOAT, enabled).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
