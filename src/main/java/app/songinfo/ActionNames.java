/*
 * Builds broadcast action names by appending a fixed suffix to the context's package name, so they
 * differ per app; for package a.b, getPlayerAction returns a.b.PLAYER_INFO.
 */
package app.songinfo;

import android.content.Context;

public class ActionNames {

    public static String getPlayerAction(Context context) {
        return context.getPackageName() + ".PLAYER_INFO";
    }

    public static String getSongInfoAction(Context context) {
        return context.getPackageName() + ".SONG_INFO";
    }

    public static String getPlayingAction(Context context) {
        return context.getPackageName() + ".PLAYING_STATE";
    }

    public static String getRequestAction(Context context) {
        return context.getPackageName() + ".REQUEST_SONG_INFO";
    }
}
