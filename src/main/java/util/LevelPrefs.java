/*
 * One int in its own private preferences file; getLevel returns 0 until setLevel is first called,
 * and setLevel returns before the write reaches disk.
 */
package util;

import android.content.Context;

/**
 * The saved boost level.
 */
public final class LevelPrefs {

    private static final String PREFS_NAME = "vb_level";
    private static final String KEY_LEVEL = "level";

    public static int getLevel(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LEVEL, 0);
    }

    public static void setLevel(Context context, int level) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LEVEL, level).apply();
    }
}
