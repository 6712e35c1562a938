/*
 * Robolectric tests of the settings screen. open writes the vibration and floating options to the
 * vb_config preferences and puts stale values into CacheConfig, then runs the application's
 * onCreate again before building the activity. Each row's selected state stands for its option.
 * The tests cover the toolbar, the saved rows, how the options change the main screen, the
 * floating row's overlay-permission round trip, and the rate, privacy, gift and back actions.
 */
package com.fenvaro.volumebooster5.activity;

import static com.fenvaro.volumebooster5.activity.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static volumebooster.speaker.louder.booster.pro.R.id.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.volumeboost.view.AdLayout;
import com.fenvaro.volumebooster5.AppHost;
import com.fenvaro.volumebooster5.CooApplication;

import config.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import volumebooster.speaker.louder.booster.pro.R;
import wetc.mylibrary.AppStoreHelper;
import wetc.mylibrary.activity.GiftActivity;
import wetc.mylibrary.activity.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("vb_config", 0);
    ActivityController<SettingActivity> c;
    SettingActivity s;

    void open(boolean vibration, boolean floatOn, boolean overlay) {
        // commit writes synchronously, so onCreate below reads the new values.
        prefs.edit().putBoolean("vibration_enabled", vibration).putBoolean("float_enabled", floatOn).commit();
        CacheConfig k = CacheConfig.getInstance();
        // The cached vibration flag is set opposite to the saved one, and the volume-key flag to
        // false. volume_key_enabled is not written here, so the volume row is expected to show on,
        // its default, after onCreate.
        k.vibrationEnabled = !vibration;
        k.volumeKeyEnabled = false;
        // The app start must load the saved options over stale ones.
        ((CooApplication) app).onCreate();
        // The overlay permission must be set before the activity is built, because the floating
        // row is shown from it.
        ShadowSettings.setCanDrawOverlays(overlay);
        c = Robolectric.buildActivity(SettingActivity.class).setup();
        s = c.get();
    }

    boolean on(int id) {
        return s.findViewById(id).isSelected();
    }

    void tap(int id) {
        s.findViewById(id).performClick();
    }

    Intent started() {
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void openShowsToolbarAndSavedRows() {
        open(false, false, true);
        assertEquals("Settings", ((TextView) s.findViewById(toolbar_title)).getText().toString());
        // 20 dp and 14 dp at three pixels a dp
        assertEquals("60.0|42.0", ((TextView) s.findViewById(toolbar_title)).getTextSize() + "|"
                + ((TextView) s.findViewById(toolbar_subtitle)).getTextSize());
        assertTrue(s.findViewById(toolbar_back).isShown());
        assertFalse(on(item_vibration));
        assertTrue(on(item_volume));
        assertFalse(on(item_float));
        assertTrue(s.findViewById(ad_layout) instanceof AdLayout);
    }

    @Test
    public void vibrationAndVolumeKeyRowsDriveMainScreen() {
        open(true, false, false);
        tap(item_vibration);
        tap(item_volume);
        // Both rows turn off and their preferences are saved as false.
        assertFalse(on(item_vibration) || on(item_volume));
        assertFalse(prefs.getBoolean("vibration_enabled", true) || prefs.getBoolean("volume_key_enabled", true));
        MainActivity m = AppHost.launch().get();
        assertEquals(View.GONE, m.findViewById(volumeLayout).getVisibility());
        // With the volume-key option off, the main screen no longer consumes volume keys and hides
        // the volume row.
        assertFalse(key(m, KeyEvent.KEYCODE_VOLUME_UP));
        SeekBar b = m.findViewById(sb_boost);
        // Action 0 is ACTION_DOWN; the boost slider still moves to 50, but without vibrating.
        touch(b, 0);
        assertEquals(50, b.getProgress());
        assertFalse(shadowOf(m.getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    @Test
    public void floatRowNeedsOverlayPermission() {
        open(true, true, true);
        assertTrue(on(item_float));
        tap(item_float);
        assertFalse(on(item_float) || prefs.getBoolean("float_enabled", true));
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, turning the row on stays off and asks for the permission
        // instead, with request code 1 and this package's URI.
        tap(item_float);
        assertFalse(on(item_float));
        var r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals("package:" + s.getPackageName(), r.intent.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning with the permission granted turns the row on and saves it, whatever result
        // code comes back.
        shadowOf(s).receiveResult(r.intent, 0, null);
        assertTrue(on(item_float) && prefs.getBoolean("float_enabled", false));
        ShadowSettings.setCanDrawOverlays(false);
        // Each resume rechecks the permission, and revoking it turns the option off and saves
        // false.
        c.pause().resume();
        assertFalse(on(item_float) || prefs.getBoolean("float_enabled", true));
    }

    @Test
    public void rateDialogPrivacyGiftAndBack() {
        open(true, false, false);
        tap(item_rate);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // the four strings at DialogStringIds' fixed ids
        assertEquals("Rate this app|" + s.getString(R.string.rate_message) + "|Rate now|Not now", shadowOf(d).getTitle() + "|"
                + shadowOf(d).getMessage() + "|" + d.getButton(-1).getText() + "|" + d.getButton(-2).getText());
        // The positive button is expected to dismiss the dialog and open the store listing for
        // this package.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("market://details?id=" + s.getPackageName(), started().getDataString());
        // no store and nothing to open its links: nothing opens and nothing fails
        shadowOf(app).checkActivities(true);
        tap(item_rate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Calling the store helper directly also opens nothing, with no exception.
        AppStoreHelper.openPlayStoreListing(s);
        assertNull(started());
        tap(item_privacy);
        // The privacy row's intent is used to build PrivacyActivity, which shows the
        // privacy_policy string.
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, started()).setup().get();
        assertEquals(s.getString(R.string.privacy_policy), ((TextView) p.findViewById(privacy_text)).getText().toString());
        assertEquals(View.GONE, s.findViewById(item_gift).getVisibility());
        // The gift row is GONE, but a performed click still starts GiftActivity.
        tap(item_gift);
        assertEquals(GiftActivity.class.getName(), started().getComponent().getClassName());
        s.findViewById(toolbar_back).performClick();
        assertTrue(s.isFinishing());
    }
}
