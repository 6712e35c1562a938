/*
 * Robolectric tests of the main screen after a full launch through AppHost with its bound service.
 * Helpers read sliders, labels, icons and the container's dim colour, and drive touches, keys and
 * volume broadcasts. The Gain shadow records the gain the activity's LoudnessEnhancer receives.
 * Stream 3 is the music stream, and the volume tests imply percent = volume / 15, rounded down: 6
 * → 40%, 7 → 46%, 12 → 80%.
 */
package com.fenvaro.volumebooster5.activity;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static volumebooster.speaker.louder.booster.pro.R.id.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.volumebooster5.AppHost;
import com.fenvaro.volumebooster5.service.VbService;
import com.fenvaro.volumebooster5.service.VbServiceTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;

import util.LevelPrefs;
import volumebooster.speaker.louder.booster.pro.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Gain.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    AudioManager am = app.getSystemService(AudioManager.class);
    MainActivity a;

    // Robolectric keeps no list of effects on this SDK, so the gain set is recorded here.
    @Implements(LoudnessEnhancer.class)
    public static class Gain extends ShadowAudioEffect {
        /**
         * Static, so it keeps the last gain across tests; each test sets it before reading it.
         */
        static int mB;

        @Implementation
        protected void setTargetGain(int g) {
            mB = g;
        }
    }

    static void idle() {
        // Runs everything queued on the main looper, including broadcasts sent just before.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View s, int action) {
        // Touches at half the view's width, one pixel from the top, so a SeekBar jumps to 50 of
        // 100.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, s.getWidth() / 2f, 1, 0));
    }

    static boolean key(android.app.Activity a, int code) {
        // Action 0 is ACTION_DOWN; the return value tells whether the activity consumed the key.
        return a.dispatchKeyEvent(new KeyEvent(0, code));
    }

    void launch(int volume) {
        am.setStreamVolume(3, volume, 0);
        a = AppHost.launch().get();
        idle();
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int progress(int id) {
        return ((SeekBar) v(id)).getProgress();
    }

    boolean boostUi() {
        // Checks that the boost slider is enabled exactly when the boost checkbox is checked, then
        // returns that state.
        assertEquals(((CheckBox) v(cb_boost)).isChecked(), v(sb_boost).isEnabled());
        return v(sb_boost).isEnabled();
    }

    int icon(int id) {
        // Reads which drawable resource the icon was built from, to tell selected and on/off icons
        // apart.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    int dim() {
        return ((ColorDrawable) v(container).getBackground()).getColor();
    }

    void send(Intent i) {
        app.sendBroadcast(i);
        idle();
    }

    void volumeChanged(int stream) {
        // Only broadcasts whose stream extra is 3 are expected to move the volume slider; stream 2
        // is ignored below.
        send(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
    }

    @Test
    public void launchShowsSavedState() {
        // A saved level of 150 is expected to show as 100 and be saved back as 100.
        LevelPrefs.setLevel(app, 150);
        launch(6);
        assertSame(app, VbService.getInstance().getApplication());
        // The activity itself is the bound ServiceConnection.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(a));
        assertEquals(40, progress(sb_volume));
        assertEquals("40%", text(tv_volume_num));
        assertEquals(View.VISIBLE, v(volumeLayout).getVisibility());
        assertEquals(100, progress(sb_boost));
        assertEquals("100%", text(tv_boost_num));
        assertEquals(100, LevelPrefs.getLevel(app));
        assertTrue(VbService.getInstance().isLoudnessEnabled());
        assertTrue(boostUi());
        assertEquals(R.drawable.vb_speaker_bg_notify_on_selected, icon(iv100));
        assertEquals(R.drawable.vb_speaker_bg_notify_on, icon(iv80));
        assertEquals(a.getColor(R.color.transBlack), dim());
    }

    @Test
    public void exitShortPressGoesBack() {
        launch(6);
        v(iv_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void boostSwitchDrivesEffect() {
        launch(6);
        v(cb_boost).performClick();
        assertFalse(VbService.getInstance().isLoudnessEnabled());
        assertFalse(boostUi());
        v(cb_boost).performClick();
        assertTrue(VbService.getInstance().isLoudnessEnabled());
        assertTrue(boostUi());
        // Turning the effect off from the service side must update the checkbox and slider after
        // the looper runs.
        VbService.getInstance().updateEffect(false);
        idle();
        assertFalse(boostUi());
    }

    @Test
    public void boostSliderAppliesAndSaves() {
        launch(6);
        touch(v(sb_boost), MotionEvent.ACTION_DOWN);
        // The touch moves the slider to 50, and 50 becomes gain 5000 right away. The saved level
        // is written only on ACTION_UP, so it still reads 0 during the drag.
        assertEquals(50, progress(sb_boost));
        assertEquals(5000, Gain.mB);
        assertEquals("50%", text(tv_boost_num));
        assertEquals(0, LevelPrefs.getLevel(app));
        assertTrue(shadowOf(a.getSystemService(Vibrator.class)).isVibrating());
        touch(v(sb_boost), MotionEvent.ACTION_UP);
        assertEquals(50, LevelPrefs.getLevel(app));
        assertEquals(R.drawable.vb_speaker_bg_notify_on_selected, icon(iv50));
    }

    @Test
    public void presetsSetLevelOnlyWhileBoostOn() {
        launch(6);
        // Presets act only while boost is on: 80 is applied and saved, and after switching off, 30
        // leaves the slider and saved level at 80 with the off-selected icon.
        v(iv80).performClick();
        assertEquals(80, progress(sb_boost));
        assertEquals(8000, Gain.mB);
        assertEquals(80, LevelPrefs.getLevel(app));
        assertEquals(R.drawable.vb_speaker_bg_notify_on_selected, icon(iv80));
        assertEquals(R.drawable.vb_speaker_bg_notify_on, icon(iv0));
        v(cb_boost).performClick();
        idle();
        v(iv30).performClick();
        assertEquals(80, progress(sb_boost));
        assertEquals(80, LevelPrefs.getLevel(app));
        assertEquals(R.drawable.vb_speaker_bg_notify_off_selected, icon(iv80));
    }

    @Test
    public void volumeSliderAndBroadcasts() {
        launch(0);
        touch(v(sb_volume), MotionEvent.ACTION_DOWN);
        // From volume 0, the half-width touch sets the stream to 8 of 15.
        assertEquals(8, am.getStreamVolume(3));
        am.setStreamVolume(3, 3, 0);
        volumeChanged(3);
        // While the slider is held, a volume broadcast for stream 3 leaves it at 50; after release
        // the same broadcast moves it to 3 → 20%.
        assertEquals(50, progress(sb_volume));
        touch(v(sb_volume), MotionEvent.ACTION_UP);
        volumeChanged(3);
        assertEquals("20%", text(tv_volume_num));
        am.setStreamVolume(3, 9, 0);
        volumeChanged(2);
        assertEquals(20, progress(sb_volume));
        // A headset plug rereads the stream volume, so 9 shows as 60 even though the stream-2
        // broadcast was ignored.
        send(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(60, progress(sb_volume));
        // the screen's own actions are not open to other apps
        assertEquals(List.of(Context.RECEIVER_NOT_EXPORTED), shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(VbServiceTest.P + "MAIN_EXIT_ACTION")).map(w -> w.flags).collect(toList()));
    }

    @Test
    public void volumeKeysStepVolume() {
        launch(6);
        assertTrue(key(a, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume up steps 6 to 7, which shows as 46% (7 / 15 = 46.6).
        assertEquals(7, am.getStreamVolume(3));
        assertEquals("46%", text(tv_volume_num));
        am.setStreamVolume(3, 12, 0);
        volumeChanged(3);
        // The first volume broadcast after a key step is expected to be ignored; only the second
        // shows 12 → 80%.
        assertEquals("46%", text(tv_volume_num));
        volumeChanged(3);
        assertEquals("80%", text(tv_volume_num));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down steps 12 to 11, giving 73.
        assertEquals(73, progress(sb_volume));
    }

    @Test
    public void exitConfirmClosesApp() {
        launch(6);
        VbService svc = VbService.getInstance();
        // A long press asks for confirmation; a short press only finishes, as
        // exitShortPressGoesBack shows.
        v(iv_exit).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(svc.isLoudnessEnabled());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("main_exit", false));
        // The relaunch intent carries main_exit, and a MainActivity created from it is expected to
        // finish at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class, next).create().get().isFinishing());
    }

    @Test
    public void containerSettingsAndRemoveAds() {
        launch(6);
        v(container).performClick();
        // Clicking the container clears the dim to transparent and moves the task to the back.
        assertEquals(0, dim());
        assertTrue(shadowOf(a).isTaskMovedToBack());
        v(iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The remove-ads view is GONE, yet a performed click still opens the store listing for the
        // package name plus ".pro".
        assertEquals(View.GONE, v(iv_remove_ads).getVisibility());
        v(iv_remove_ads).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.android.vending", i.getPackage());
        assertTrue(i.getDataString().startsWith("market://details?id=" + a.getPackageName() + ".pro&"));
    }
}
