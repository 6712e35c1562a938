/*
 * Runs the main screen, which shows the music stream volume and a boost level from 0 to 100 with
 * five presets at 0, 30, 50, 80 and 100. initContent does the setup in order: bind views, load
 * saved state, attach listeners, register the broadcast receiver, then start ads. The boost switch
 * is read from VolumeManager and the saved level from LevelPrefs, and this screen copies them into
 * the check box, slider and preset icons. The receiver tracks system volume and headset changes
 * and the app's own exit, switch and level broadcasts. The adjustingByKey and volumeTracking flags
 * are shared by the key handler, the volume slider and the receiver, so a change this screen made
 * is not drawn a second time.
 */
package com.fenvaro.volumebooster5.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvaro.volumebooster5.service.VbService;

import java.util.List;

import booster.VolumeManager;
import config.CacheConfig;
import gallery.GalleryCallback;
import gallery.GalleryItem;
import permission.PermissionHelper;
import ads.AdHelper;
import app.AppHelper;
import wetc.mylibrary.LibraryUtils;

import base.BaseActivity;

import util.LevelPrefs;
import util.ViewUtils;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * Describe:Main interface
 */
public class MainActivity extends BaseActivity implements GalleryCallback {

    /**
     * Set by stepVolume before it changes the stream. The receiver clears it and skips the
     * matching music broadcast, because stepVolume has already updated the slider and text.
     */
    private boolean adjustingByKey = false;
    /**
     * True from the first user-driven volume slider change until the drag stops. While it is true
     * the receiver ignores music volume broadcasts, so the recomputed percentage does not pull the
     * thumb back during a drag.
     */
    private boolean volumeTracking = false;

    private ImageView settingButton, exitButton;
    private TextView volumeText, boostText;
    private SeekBar volumeSeekBar, boostSeekBar;
    private CheckBox boostCheckBox;
    private ImageView presetIcon0, presetIcon30, presetIcon50, presetIcon80, presetIcon100;
    private TextView presetLabel0, presetLabel30, presetLabel50, presetLabel80, presetLabel100;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private ViewGroup container;
    private ViewGroup contentLayout;
    private ViewGroup volumeLayout;
    /**
     * Makes the permission check run only on the first focus gain.
     */
    private boolean firstFocus = true;

    // 接收系统广播刷新音量
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch returns or is the last one, so only one action is handled per broadcast.
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // A close-dialogs broadcast with reason "homekey" means Home was pressed, so the
                // dim background is cleared before the app leaves the screen.
                if ("homekey".equals(reason)) {
                    setContainerDimmed(false);
                }
                return;
            }
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                updateVolumeDisplay();
                return;
            }
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Only the music stream is shown. Other streams return here, and so does a
                // broadcast with no stream extra, which yields -1.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                    return;
                }
                if (!volumeTracking) {
                    if (adjustingByKey) {
                        adjustingByKey = false;
                        return;
                    }
                    // Runs only when neither a drag nor a key step caused the change.
                    updateVolumeDisplay();
                }
                return;
            }
            if ("volumebooster.speaker.louder.booster.pro.MAIN_EXIT_ACTION".equals(action)) {
                // Starts a fresh MainActivity with a main_exit extra, then finishes this one.
                Intent newIntent = new Intent(MainActivity.this, MainActivity.class);
                newIntent.putExtra("main_exit", true);
                startActivity(newIntent);
                MainActivity.this.finish();
                return;
            }
            if ("volumebooster.speaker.louder.booster.pro.UPDATE_SWITCH_ACTION".equals(action)) {
                // Re-reads both the switch and the saved level. The level is applied again only
                // when boost is on.
                boolean enabled = VolumeManager.isBoostEnabled();
                int level = LevelPrefs.getLevel(MainActivity.this);
                updateBoostControls(enabled);
                updatePresetViews(enabled, level);
                if (enabled) {
                    VolumeManager.applyBoostLevel(level);
                }
                return;
            }
            if ("volumebooster.speaker.louder.booster.pro.NOTIFY_LEVEL_ACTION".equals(action)) {
                // A missing level extra gives 0.
                int level = intent.getIntExtra("level", 0);
                boolean enabled = VolumeManager.isBoostEnabled();
                // Only update seekbar when boost is enabled
                if (enabled && boostSeekBar != null) {
                    // setProgress fires the boost slider listener with fromUser false, which
                    // applies the level through VolumeManager. It does not save the level, because
                    // onStopTrackingTouch is not called.
                    boostSeekBar.setProgress(level);
                    updatePresetViews(enabled, level);
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.vb_speaker_activity_main;
    }

    /**
     * View click events
     */
    @Override
    public void onViewClick(View v, final int id) {
        if (id == R.id.container) {
            setContainerDimmed(false);
            // Tapping the area outside the content sends the task to the back without finishing
            // it, and clears the dim first.
            moveTaskToBack(true);
        } else if (id == R.id.iv_exit) {
            onBackPressed();
        } else if (id == R.id.iv_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.cb_boost) {
            // Toggles from VolumeManager's state, not from the check box's own checked flag. Only
            // the check box and slider are refreshed here, not the preset icons.
            boolean newState = !VolumeManager.isBoostEnabled();
            VolumeManager.setBoostEnabled(newState);
            updateBoostControls(newState);
        }
    }

    private void openProVersion(View v) {
        // Opens the store page for this package name with ".pro" appended.
        LibraryUtils.openStore(this, getPackageName() + ".pro");
    }

    // Preset click handlers
    private void onBoostPreset0(View v) {
        // Presets do nothing while boost is off. setProgress applies the level through the slider
        // listener, and saveBoostLevel stores it, because a programmatic change never reaches
        // onStopTrackingTouch. The same steps repeat in the four handlers below.
        if (VolumeManager.isBoostEnabled()) {
            boostSeekBar.setProgress(0);
            VolumeManager.saveBoostLevel(0);
            updatePresetViews(true, 0);
        }
    }

    private void onBoostPreset30(View v) {
        if (VolumeManager.isBoostEnabled()) {
            boostSeekBar.setProgress(30);
            VolumeManager.saveBoostLevel(30);
            updatePresetViews(true, 30);
        }
    }

    private void onBoostPreset50(View v) {
        if (VolumeManager.isBoostEnabled()) {
            boostSeekBar.setProgress(50);
            VolumeManager.saveBoostLevel(50);
            updatePresetViews(true, 50);
        }
    }

    private void onBoostPreset80(View v) {
        if (VolumeManager.isBoostEnabled()) {
            boostSeekBar.setProgress(80);
            VolumeManager.saveBoostLevel(80);
            updatePresetViews(true, 80);
        }
    }

    private void onBoostPreset100(View v) {
        if (VolumeManager.isBoostEnabled()) {
            boostSeekBar.setProgress(100);
            VolumeManager.saveBoostLevel(100);
            updatePresetViews(true, 100);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        // Sync UI after service connected
        updateBoostControls(VolumeManager.isBoostEnabled());
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return VbService.class;
    }

    @Override
    protected void onRefreshState() {
    }

    @Override
    public void onLoaded(List<GalleryItem> list) {

    }

    @Override
    protected void initContent() {
        // Library setup comes before everything else in this method.
        LibraryUtils.init(this);
        LibraryUtils.register(this, this);

        AdHelper.setupMainWindow(this, true, false);

        // Wrapped so that an exception when forcing portrait is only logged and setup goes on.
        try {
            // Force portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // system audio manager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // bindViews must come first, because the next steps dereference the view fields. The
        // receiver is registered after the views exist, because updatePresetViews has no null
        // checks.
        bindViews();
        initVolumeState();
        setupListeners();
        registerVolumeReceiver();
        startAds();
    }

    private void bindViews() {
        container = findViewById(R.id.container);
        contentLayout = findViewById(R.id.contentLayout);
        volumeLayout = findViewById(R.id.volumeLayout);
        settingButton = findViewById(R.id.iv_setting);
        exitButton = findViewById(R.id.iv_exit);
        volumeText = findViewById(R.id.tv_volume_num);
        boostText = findViewById(R.id.tv_boost_num);
        volumeSeekBar = findViewById(R.id.sb_volume);
        boostSeekBar = findViewById(R.id.sb_boost);
        boostCheckBox = findViewById(R.id.cb_boost);
        presetIcon0 = findViewById(R.id.iv0);
        presetIcon30 = findViewById(R.id.iv30);
        presetIcon50 = findViewById(R.id.iv50);
        presetIcon80 = findViewById(R.id.iv80);
        presetIcon100 = findViewById(R.id.iv100);
        presetLabel0 = findViewById(R.id.tv0);
        presetLabel30 = findViewById(R.id.tv30);
        presetLabel50 = findViewById(R.id.tv50);
        presetLabel80 = findViewById(R.id.tv80);
        presetLabel100 = findViewById(R.id.tv100);

        // The remove-ads button is hidden but still wired to openProVersion.
        ImageView removeAdsButton = findViewById(R.id.iv_remove_ads);
        removeAdsButton.setVisibility(View.GONE);
        removeAdsButton.setOnClickListener(v -> openProVersion(v));

        AdHelper.setupContent(contentLayout);

        // Each preset icon calls its own handler, which holds the rule that boost must be on.
        presetIcon0.setOnClickListener(v -> {
            onBoostPreset0(v);
        });
        presetIcon30.setOnClickListener(v -> {
            onBoostPreset30(v);
        });
        presetIcon50.setOnClickListener(v -> {
            onBoostPreset50(v);
        });
        presetIcon80.setOnClickListener(v -> {
            onBoostPreset80(v);
        });
        presetIcon100.setOnClickListener(v -> {
            onBoostPreset100(v);
        });
    }

    private void initVolumeState() {
        // Initial volume snapshot
        updateVolumeDisplay();

        // Initial boost slider and icon
        int boostLevel = LevelPrefs.getLevel(this);
        // A saved level above 100 is clamped and written back, so the stored value fits the slider
        // range.
        if (boostLevel > 100) {
            boostLevel = 100;
            LevelPrefs.setLevel(this, boostLevel);
        }
        // The boost listener is not attached yet, so this setProgress applies nothing, and the
        // percentage text is set by hand.
        boostSeekBar.setProgress(boostLevel);
        boostSeekBar.setMax(100);
        boostText.setText(boostLevel + "%");
        boolean boostEnabled = VolumeManager.isBoostEnabled();
        updateBoostControls(boostEnabled);

        ViewUtils.tintCheckBox(
                boostCheckBox, ContextCompat.getColor(this, R.color.colorDefault),
                ContextCompat.getColor(this, R.color.colorAccent));
        updatePresetViews(boostEnabled, boostLevel);
    }

    private void setupListeners() {
        // These are the four views whose ids onViewClick handles.
        setClickListeners(container, settingButton, exitButton, boostCheckBox);
        // A long press on exit asks for confirmation. Returning true consumes the press, so no
        // click follows.
        exitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showExitDialog();
                return true;
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The text updates for every change, user-driven or programmatic, but only user
                // changes write the stream volume.
                volumeText.setText(progress + "%");
                if (fromUser) {
                    // Set before setStreamVolume, so the receiver ignores the broadcast this write
                    // causes.
                    volumeTracking = true;
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    // Maps the percentage to a stream index and rounds half to even. With a max of
                    // 15, 50% gives 7.5, which becomes 8, and 30% gives 4.5, which becomes 4.
                    int newVolume = (int) Math.rint(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100f);
                    // Flag 0 sets the volume with no system volume panel or sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                    if (CacheConfig.getInstance().vibrationEnabled && vibrator != null) {
                        // The pattern waits 0 ms and vibrates 15 ms. A repeat index of -1 means it
                        // plays once.
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After the drag ends, system volume broadcasts refresh the slider again.
                volumeTracking = false;
            }
        });

        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                boostText.setText(progress + "%");
                // The level is applied on every change, including preset and broadcast setProgress
                // calls. Only the vibration is limited to user changes.
                VolumeManager.applyBoostLevel(progress);
                if (fromUser) {
                    if (CacheConfig.getInstance().vibrationEnabled && vibrator != null) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is saved only when a drag ends, not at each step. The preset highlight
                // is refreshed with it.
                VolumeManager.saveBoostLevel(seekBar.getProgress());
                boolean currentEnabled = VolumeManager.isBoostEnabled();
                updatePresetViews(currentEnabled, seekBar.getProgress());
            }
        });
    }

    /**
     * Hardware volume key handling
     */
    private boolean handleVolumeKey(int keyCode) {
        // When the volume-key setting is off, this returns false so super.onKeyDown handles the
        // key as usual.
        if (CacheConfig.getInstance().volumeKeyEnabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                stepVolume(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                stepVolume(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Volume step adjust
     */
    private void stepVolume(boolean volumeUp) {
        // Set before setStreamVolume, so the resulting broadcast is skipped by the receiver.
        adjustingByKey = true;

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Current music volume
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Max music volume
        int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Moves one index and clamps to the range 0 to max. With a max of 15 and a current value
        // of 15, pressing up gives 16, which is clamped to 15.
        int targetVolume = currentVolume;
        if (volumeUp) {
            targetVolume++;
            targetVolume = Math.min(targetVolume, maxValue);
        } else {
            targetVolume--;
            targetVolume = Math.max(targetVolume, 0);
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);

        // Sync UI progress
        int progressValue = (int) (targetVolume * 100.0f / maxValue);
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(progressValue);
            volumeSeekBar.setMax(100);
        }
        if (volumeText != null) {
            volumeText.setText(progressValue + "%");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the key is consumed and the system volume panel does not show.
        if (handleVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the dim set in onResume once the activity finishes.
        setContainerDimmed(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result codes to PermissionHelper.
        PermissionHelper.handlePermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When PermissionHelper reports the request code as handled, the running service is asked
        // to refresh. getInstance is null when the service is not running.
        if (PermissionHelper.handleActivityResult(this, requestCode)) {
            if (VbService.getInstance() != null) {
                VbService.getInstance().scheduleRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dims the background each time the screen returns. Home, a container tap and finish undo
        // it.
        setContainerDimmed(true);
        // Volume and boost may have changed while the screen was away, so both are read again.
        updateVolumeDisplay();
        // Update UI per actual state
        updateBoostControls(VolumeManager.isBoostEnabled());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus gains, such as after a dialog closes, do not repeat the permission check.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            PermissionHelper.checkPermissions(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is caught so the rest of the teardown still runs.
        try {
            unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppHelper.clear();
        LibraryUtils.destroy(this);
    }

    private void registerVolumeReceiver() {
        // The filter lists every action the receiver handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("volumebooster.speaker.louder.booster.pro.MAIN_EXIT_ACTION");
        intentFilter.addAction("volumebooster.speaker.louder.booster.pro.UPDATE_SWITCH_ACTION");
        intentFilter.addAction("volumebooster.speaker.louder.booster.pro.NOTIFY_LEVEL_ACTION");
        // From Android O the flagged form is used with the not-exported flag, so only this app and
        // the system can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(volumeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(volumeReceiver, intentFilter);
        }
    }

    /**
     * Exit app dialog
     */
    private void showExitDialog() {

        // Cancel only dismisses the dialog. OK broadcasts the close action, which is not among the
        // actions this screen's receiver listens for.
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_tip)
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.base_cancel, null)
                .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.sendBroadcast(new Intent("volumebooster.speaker.louder.booster.pro.NOTIFY_CLOSE_ACTION"));
                    }
                })
                .show();
    }

    private void updateBoostControls(boolean enabled) {
        // The null check covers calls that may come before bindViews, such as onServiceConnected.
        if (boostCheckBox != null && boostSeekBar != null) {
            boostCheckBox.setChecked(enabled);
            // Disabling the slider blocks drags while boost is off. The presets check the switch
            // themselves.
            boostSeekBar.setEnabled(enabled);
        }
    }

    private void updatePresetViews(boolean enabled, int level) {
        // A preset is highlighted only when the level equals its value. A level of 45 from a drag
        // highlights none of them.
        presetIcon0.setImageResource(presetIconRes(enabled, level == 0));
        presetIcon30.setImageResource(presetIconRes(enabled, level == 30));
        presetIcon50.setImageResource(presetIconRes(enabled, level == 50));
        presetIcon80.setImageResource(presetIconRes(enabled, level == 80));
        presetIcon100.setImageResource(presetIconRes(enabled, level == 100));

        presetLabel0.setTextColor(presetTextColor(enabled, level == 0));
        presetLabel30.setTextColor(presetTextColor(enabled, level == 30));
        presetLabel50.setTextColor(presetTextColor(enabled, level == 50));
        presetLabel80.setTextColor(presetTextColor(enabled, level == 80));
        presetLabel100.setTextColor(presetTextColor(enabled, level == 100));
    }

    /**
     * Chooses one of four drawables by enabled and selected state.
     */
    private int presetIconRes(boolean enabled, boolean selected) {
        if (enabled) {
            return selected ? R.drawable.vb_speaker_bg_notify_on_selected : R.drawable.vb_speaker_bg_notify_on;
        }
        return selected ? R.drawable.vb_speaker_bg_notify_off_selected : R.drawable.vb_speaker_bg_notify_off;
    }

    private int presetTextColor(boolean enabled, boolean selected) {
        int colorRes;
        if (enabled) {
            // A selected label is white in both states. An unselected one uses the accent color
            // when on and the off color when off.
            colorRes = selected ? R.color.white : R.color.colorAccent;
        } else {
            colorRes = selected ? R.color.white : R.color.colorOff;
        }
        return ContextCompat.getColor(this, colorRes);
    }

    private void updateVolumeDisplay() {
        // The volume row is shown and read only when the volume-key setting is on. Otherwise it is
        // hidden and the stream is not queried.
        if (CacheConfig.getInstance().volumeKeyEnabled) {
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.VISIBLE);
            }
            if (audioManager == null) {
                audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            }
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Synced progress
            int progressValue = (int) (currentVolume * 100.0f / maxLevel);
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(progressValue);
                volumeSeekBar.setMax(100);
            }
            if (volumeText != null) {
                volumeText.setText(progressValue + "%");
            }
        } else {
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dim background
     */
    private void setContainerDimmed(boolean enable) {
        // Dimmed uses the transBlack background, and undimmed uses a transparent one. The null
        // check covers calls made before bindViews.
        if (container != null) {
            container.setBackgroundColor(ContextCompat.getColor(this, enable ? R.color.transBlack : R.color.transparent));
        }
    }


}
