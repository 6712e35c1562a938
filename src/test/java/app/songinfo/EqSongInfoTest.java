/*
 * Robolectric tests of how the volume service treats music-player broadcasts. The play helper
 * builds a MusicInfo, sends it on the player action and runs due main-looper work; infos and last
 * read back the song-info broadcasts that result. The tests rely on the VbServiceTest helpers for
 * starting the service, advancing looper time and reading the enhancer's gain. They check three
 * things: the debounced rebroadcast and its filter rules, that states reach the status listener
 * and effect, and a play-state poll that stops once the service is destroyed.
 */
package app.songinfo;

import static com.fenvaro.volumebooster5.service.VbServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;
import app.music.MusicInfo;
import com.fenvaro.volumebooster5.service.VbService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EqSongInfoTest {

    /**
     * playing is a boxed Boolean, so a report can carry true, false or null into MusicInfo; artist
     * is always "Ar".
     */
    static void play(String pkg, String title, String album, Boolean playing, int state) {
        MusicInfo m = new MusicInfo();
        m.packageName = pkg;
        m.title = title;
        m.album = album;
        m.artist = "Ar";
        m.playing = playing;
        m.state = state;
        // Players are other apps: the intent crosses as a parcel.
        Parcel p = Parcel.obtain();
        new Intent(ActionNames.getPlayerAction(app())).putExtra("music", m).writeToParcel(p, 0);
        // The parcel must be rewound before createFromParcel reads it, or the read starts past the
        // written intent.
        p.setDataPosition(0);
        app().sendBroadcast(Intent.CREATOR.createFromParcel(p));
        // idle(0) runs only work due now, so the receiver handles the intent while any delayed
        // rebroadcast stays pending.
        idle(0);
    }

    static int infos() {
        return sent(ActionNames.getSongInfoAction(app())).size();
    }

    static Intent last(String action) {
        java.util.List<Intent> l = sent(action);
        // Throws IndexOutOfBoundsException when no intent with that action was sent, so callers
        // use it only after one is expected.
        return l.get(l.size() - 1);
    }

    @Test
    public void playerInfoIsRebroadcastAsSongInfoByTheHubsRules() {
        start();
        play("com.x.player", "T", "Al", true, 1);
        // Song info is expected exactly 100 ms after the report: at 99 ms none is sent, and one
        // more millisecond brings it.
        idle(99);
        assertEquals(0, infos());
        idle(1);
        Intent i = last(ActionNames.getSongInfoAction(app()));
        assertEquals("T", i.getStringExtra("name"));
        assertEquals("Ar", i.getStringExtra("artist"));
        assertFalse(i.getBooleanExtra("isMusicNull", true));
        assertTrue(i.getBooleanExtra("isStatePlayer", false));
        assertEquals("com.x.player", i.getStringExtra("currentPackageName"));
        assertEquals("com.x.player", SongInfoStore.getInstance().getPlayingPackage());
        // None of these three reports is expected to be rebroadcast. One has state 0, one is not
        // playing, and the third is only taken once AudioManager reports music active, as the same
        // report does further down.
        play("com.google.android.music", "G", "Al", true, 0);
        play("com.samsung.android.app.music.chn", "S", "Al", false, 1);
        play("com.musixmatch.android.lyrify", "L", "Al", true, 1);
        idle(100);
        assertEquals(1, infos());
        play("com.samsung.android.app.music.chn", "S", "Al", true, 1);
        idle(100);
        assertEquals("S", last(ActionNames.getSongInfoAction(app())).getStringExtra("name"));
        // A null title is expected to come out as the literal "unknow".
        play("com.samsung.android.app.music.chn", null, "B", true, 1);
        idle(100);
        assertEquals("unknow", last(ActionNames.getSongInfoAction(app())).getStringExtra("name"));
        shadowOf((AudioManager) app().getSystemService(AudioManager.class)).setIsMusicActive(true);
        play("com.musixmatch.android.lyrify", "L", "Al", true, 1);
        idle(100);
        assertEquals("L", last(ActionNames.getSongInfoAction(app())).getStringExtra("name"));
        // A player intent with no "music" extra is expected to produce song info flagged
        // isMusicNull.
        app().sendBroadcast(new Intent(ActionNames.getPlayerAction(app())));
        idle(100);
        assertTrue(last(ActionNames.getSongInfoAction(app())).getBooleanExtra("isMusicNull", false));
    }

    @Test
    public void listedPlayerStateReachesEffectAfterDebounce() throws Exception {
        VbService s = start().get();
        java.util.List<Integer> states = new java.util.ArrayList<>();
        ((EqSongInfo) get(s, "songInfo")).setStatusListener(new EqSongInfo.StatusListener() {
            public void onState(int state) { states.add(state); }
            public void onPause() { }
            public void onStatusRequest() { }
        });
        // Zeroing the gain makes the later 5000 prove the effect was reapplied. 5000 is level 50
        // from start() at 100 per level, as 80 gives 8000 elsewhere.
        fx(s).setTargetGain(0);
        play("com.google.android.music", "G", "Al", true, 1);
        idle(100);
        play("com.google.android.music", "G", "Al", true, 2);
        // The gain returns 1000 ms after the first report (100 + 899 + 1); at 999 ms it is still
        // 0.
        idle(899);
        assertEquals(0, fx(s).getTargetGain(), 0);
        idle(1);
        assertEquals(5000, fx(s).getTargetGain(), 0);
        assertEquals(java.util.List.of(1, 2), states);
    }

    @Test
    public void playStatePollReappliesEffectBroadcastsAndStopsOnRelease() throws Exception {
        ServiceController<VbService> c = start();
        VbService s = c.get();
        // The first 600 ms passes with music inactive. The gain is then cleared and music marked
        // active, so the next 600 ms must show the poll's broadcast and the reapplied gain.
        idle(600);
        fx(s).setTargetGain(0);
        shadowOf((AudioManager) app().getSystemService(AudioManager.class)).setIsMusicActive(true);
        idle(600);
        assertTrue(last(ActionNames.getPlayingAction(app())).getBooleanExtra("isPlaying", false));
        assertEquals(5000, fx(s).getTargetGain(), 0);
        play("com.x.player", "T", "Al", true, 1);
        idle(100);
        c.destroy();
        // Destroying the service is expected to clear the stored playing package to an empty
        // string.
        assertEquals("", SongInfoStore.getInstance().getPlayingPackage());
        shadowOf((AudioManager) app().getSystemService(AudioManager.class)).setIsMusicActive(false);
        idle(1200);
        // With music inactive and the service gone, 1200 ms more brings no second playing
        // broadcast; the count stays at the one seen earlier.
        assertEquals(1, sent(ActionNames.getPlayingAction(app())).size());
    }
}
