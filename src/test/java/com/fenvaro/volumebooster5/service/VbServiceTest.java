/*
 * Robolectric tests of VbService, plus static helpers that EqSongInfoTest reuses. start saves
 * level 50 and creates the service; idle advances main-looper time; get reads private fields; fx
 * reaches the service's LoudnessEnhancer; sent filters recorded broadcasts by action. The tests
 * cover the start-up effect, notification and tone, the notification buttons, the cross-app
 * release broadcast, the music-app messenger link, and the floating-ad condition. Level 50 gives
 * gain 5000 and level 80 gives 8000.
 */
package com.fenvaro.volumebooster5.service;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.fenvaro.volumebooster5.AppHost;
import com.fenvaro.volumebooster5.activity.MainActivity;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import util.LevelPrefs;
import volumebooster.speaker.louder.booster.pro.R;

@RunWith(RobolectricTestRunner.class)
public class VbServiceTest {
    /**
     * Prefix of the service's own broadcast actions, such as P + "NOTIFY_SWITCH_ACTION".
     */
    public static final String P = "volumebooster.speaker.louder.booster.pro.";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ServiceController<VbService> start() {
        LevelPrefs.setLevel(app(), 50);
        // Only create runs; no start command is sent and nothing binds.
        return Robolectric.buildService(VbService.class).create();
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that becomes due, so
        // delayed work can be timed to the millisecond.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    public static Object get(Object o, String f) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field x = o.getClass().getDeclaredField(f);
        x.setAccessible(true);
        return x.get(o);
    }

    // Robolectric's effect list stays empty on SDK 35, so the service's own enhancer is read.
    public static LoudnessEnhancer fx(VbService s) throws Exception {
        // Returns null once the service has released the effect; the loudnessEffect object itself
        // is expected to remain.
        return (LoudnessEnhancer) get(get(s, "loudnessEffect"), "enhancer");
    }

    public static List<Intent> sent(String action) {
        List<Intent> r = new ArrayList<>();
        // Keeps the order of sending, so index 0 is the earliest broadcast with that action.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) if (action.equals(i.getAction())) r.add(i);
        return r;
    }

    static void send(Intent i) {
        app().sendBroadcast(i);
        idle(0);
    }

    static ShadowNotificationManager nm() {
        return shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE));
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle(0);
    }

    static View note() {
        // Inflates the content RemoteViews of notification 1001, so its views can be read and
        // clicked like normal views.
        return nm().getNotification(1001).contentView.apply(app(), new FrameLayout(app()));
    }

    static void see(View v, String sw, String lv, int id, int res) {
        assertEquals(sw, ((TextView) v.findViewById(R.id.tv_notify_switch)).getText().toString());
        assertEquals(lv, ((TextView) v.findViewById(R.id.tv_notify_level)).getText().toString());
        assertEquals(res, shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    @Implements(MediaPlayer.class)
    public static class Tone extends ShadowMediaPlayer {
        /**
         * Synchronized because the test thread polls the list while started players are added to
         * it.
         */
        static final List<Tone> on = Collections.synchronizedList(new ArrayList<>());

        // Records a start at full volume, so only the app's own setVolume after start leaves 0.
        @Implementation
        protected void start() {
            super.start();
            setVolume(1, 1);
            on.add(this);
        }
    }

    @Test
    @Config(shadows = Tone.class)
    public void startRestoresLevelOpensEffectShowsNotificationAsksBindAndPlaysTone() throws Exception {
        LevelPrefs.setLevel(app(), 50);
        AppHost.launch();
        VbService s = VbService.getInstance();
        assertEquals(5000, fx(s).getTargetGain(), 0);
        assertTrue(fx(s).getEnabled());
        // Session 0 attaches the effect to the global output mix rather than one player.
        assertEquals(0, ((j1.LoudnessEffect) get(s, "loudnessEffect")).getSessionId());
        assertNotEquals(0, shadowOf(s).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT);
        // Notification content is expected only after 300 ms of looper time.
        idle(300);
        see(note(), "Boost on", "Level 50%", R.id.iv_notify_50, R.drawable.vb_speaker_bg_notify_on_selected);
        // Index 0 is the bind request the service sends when created.
        Intent ask = sent("fenvaro_eq_ask_music_bind_eq_service").get(0);
        assertEquals(app().getPackageName(), ask.getStringExtra("component_pkg"));
        assertEquals(VbService.class.getName(), ask.getStringExtra("component_cls"));
        // Waits up to about 3000 one-millisecond sleeps for the first tone player to reach END.
        for (int t = 0; t < 3000 && (Tone.on.isEmpty() || Tone.on.get(0).getState() != ShadowMediaPlayer.State.END); t++) {
            Thread.sleep(1);
        }
        assertEquals(R.raw.tone, Tone.on.get(0).getSourceResId());
        // The shadow starts players at full volume, so a total of 0 shows the service turned the
        // tone down itself after start.
        assertEquals(0, Tone.on.get(0).getLeftVolume() + Tone.on.get(0).getRightVolume(), 0);
    }

    @Test
    public void notificationShowsStateAndItsButtonsDriveTheService() throws Exception {
        VbService s = start().get();
        idle(300);
        View v = note();
        see(v, "Boost on", "Level 50%", R.id.iv_notify_50, R.drawable.vb_speaker_bg_notify_on_selected);
        assertEquals(R.drawable.vb_speaker_bg_notify_on,
                shadowOf(((ImageView) v.findViewById(R.id.iv_notify_30)).getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(nm().getNotification(1001).contentIntent).getSavedIntent().getComponent().getClassName());
        Notification before = nm().getNotification(1001);
        Configuration c = new Configuration(app().getResources().getConfiguration());
        c.uiMode = Configuration.UI_MODE_NIGHT_YES;
        // A configuration change rebuilds the notification 300 ms later: at 299 ms the old one
        // remains, one more millisecond replaces it.
        s.onConfigurationChanged(c);
        idle(299);
        assertSame(before, nm().getNotification(1001));
        idle(1);
        assertNotSame(before, nm().getNotification(1001));

        click(v, R.id.iv_notify_80);
        idle(300);
        assertEquals(8000, fx(s).getTargetGain(), 0);
        assertEquals(80, LevelPrefs.getLevel(app()));
        see(note(), "Boost on", "Level 80%", R.id.iv_notify_80, R.drawable.vb_speaker_bg_notify_on_selected);
        shadowOf(app()).clearBroadcastIntents();
        click(note(), R.id.tv_notify_switch);
        idle(300);
        assertFalse(fx(s).getEnabled());
        assertEquals(1, sent(P + "UPDATE_SWITCH_ACTION").size());
        v = note();
        see(v, "Boost off", "Level 80%", R.id.iv_notify_80, R.drawable.vb_speaker_bg_notify_off_selected);
        // Clicks the view inflated before the switch; while boost is off a preset changes neither
        // the level nor the saved value.
        click(v, R.id.iv_notify_30);
        assertEquals(80, s.getLevel());
        assertEquals(80, LevelPrefs.getLevel(app()));
        click(v, R.id.tv_notify_switch);
        assertTrue(fx(s).getEnabled());
        assertEquals(8000, fx(s).getTargetGain(), 0);
        click(v, R.id.tv_notify_close);
        // Close releases the enhancer, stops the service and broadcasts one MAIN_EXIT_ACTION.
        assertNull(fx(s));
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals(1, sent(P + "MAIN_EXIT_ACTION").size());
    }

    @Test
    public void otherAppsReleaseReopensEffectOwnIsIgnoredAndDestroySendsIt() throws Exception {
        ServiceController<VbService> c = start();
        VbService s = c.get();
        String rel = "com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE";
        fx(s).setTargetGain(0);
        // A release from this app's own package is ignored, so the zeroed gain stays at 0.
        send(new Intent(rel).putExtra("packageName", app().getPackageName()));
        assertEquals(0, fx(s).getTargetGain(), 0);
        // A release from another package reopens the effect at the saved level, giving 5000.
        send(new Intent(rel).putExtra("packageName", "com.other.booster"));
        assertEquals(5000, fx(s).getTargetGain(), 0);
        send(new Intent(P + "NOTIFY_SWITCH_ACTION"));
        send(new Intent(rel).putExtra("packageName", "com.other.booster"));
        // Once switched off, another app's release no longer turns the effect on.
        assertFalse(fx(s).getEnabled());
        shadowOf(app()).clearBroadcastIntents();
        c.destroy();
        assertEquals(0, nm().size());
        // Destroying cancels every notification and sends the release action tagged with this
        // app's package.
        assertEquals(app().getPackageName(), sent(rel).get(0).getStringExtra("packageName"));
    }

    @Test
    public void eqLinkAnswersMusicAppsAndDefersToBoundClients() throws Exception {
        VbService s = start().get();
        send(new Intent("fenvaro_music_ask_bind_eq_info"));
        // Index 1 is the answer to the music app's request; index 0 came from create.
        Intent ans = sent("fenvaro_eq_ask_music_bind_eq_service").get(1);
        assertEquals(app().getPackageName(), ans.getStringExtra("component_pkg"));
        assertTrue(ans.getBooleanExtra("initiative", false));
        Intent music = new Intent().setPackage("com.music.app");
        // A bind naming this app's own component gets a binder without IMessenger; an intent
        // naming another package gets the messenger.
        assertNull(s.onBind(new Intent(app(), VbService.class)).queryLocalInterface("android.os.IMessenger"));
        Messenger eq = new Messenger(s.onBind(music));
        List<Boolean> got = new ArrayList<>();
        Messenger reply = new Messenger(new Handler(Looper.getMainLooper(),
                m -> got.add(m.what == 992 && m.getData().getBoolean("isEqStatus"))));
        // Message 991 registers the client by package and reply Messenger; the service then
        // releases its own effect.
        Message m = Message.obtain(null, 991);
        m.getData().putString("pck", "com.music.app");
        m.replyTo = reply;
        eq.send(m);
        idle(0);
        assertNull(fx(s));
        // While a client is bound, switching reports the new state as a 992 reply, with isEqStatus
        // true, and keeps the effect released.
        send(new Intent(P + "NOTIFY_SWITCH_ACTION"));
        assertEquals(Arrays.asList(true), got);
        assertNull(fx(s));
        // Message 993 with isEqStatus false and message_type 99 reopens the effect, enabled.
        m = Message.obtain(null, 993);
        m.getData().putBoolean("isEqStatus", false);
        m.getData().putInt("message_type", 99);
        eq.send(m);
        idle(0);
        assertTrue(fx(s).getEnabled());
        s.onUnbind(music);
        fx(s).setTargetGain(0);
        // After unbinding, message 995 with master type 0 reapplies the saved gain, and no further
        // reply reaches the client.
        m = Message.obtain(null, 995);
        m.getData().putInt("bundle_key_master_type", 0);
        eq.send(m);
        idle(0);
        assertEquals(5000, fx(s).getTargetGain(), 0);
        assertEquals(1, got.size());
    }

    @Test
    public void floatingAdStartsOnlyWithOptionAndOverlayPermission() {
        ShadowLog.reset();
        config.CacheConfig.getInstance().saveFloatEnabled(app(), false);
        ShadowSettings.setCanDrawOverlays(true);
        start().destroy();
        config.CacheConfig.getInstance().saveFloatEnabled(app(), true);
        ShadowSettings.setCanDrawOverlays(false);
        start().destroy();
        ShadowSettings.setCanDrawOverlays(true);
        start();
        List<String> log = new ArrayList<>();
        ShadowLog.getLogsForTag("AdManager").forEach(l -> log.add(l.msg));
        // The floating ad is expected to start only when the option is on and overlay drawing is
        // allowed; each other case logs a release.
        assertEquals(Arrays.asList("floating ad released", "floating ad released", "floating ad started"), log);
    }
}
