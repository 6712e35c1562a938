/*
 * Runs a long-lived audio service that keeps one loudness effect in step with playback, user
 * level, night-mode changes and notification broadcasts. All on and off requests go through
 * updateEffect, which passes them to the inherited openSlaveAudioEffect with id 99, and
 * onOpenSlaveAudioEffect acts only on that id. onCreate builds the shared state in a fixed order:
 * cache, status, effect, audio manager, handler, song info, receivers and the stored level.
 * onDestroy tears it down. Changes end in scheduleRefresh, which merges bursts into one cache
 * update on the main looper.
 */
package com.fenvaro.volumebooster5.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import config.CacheConfig;
import c2.CacheManager;

import ads.AdManager;

import j1.LoudnessEffect;

import app.music.VolumeReceiverHelper;

import n1.BaseAudioService;

import app.songinfo.EqSongInfo;

import floating.AdConfig;

import music.equalizer.MasterType;

import volumebooster.speaker.louder.booster.pro.R;

import x1.StatusManager;

import util.LevelPrefs;
import z1.ServiceUtils;

public class VbService extends BaseAudioService {

    private LoudnessEffect loudnessEffect;
    private AudioManager audioManager;
    private ServiceHandler handler;
    /**
     * Boost level as saved in LevelPrefs; the effect strength is level * 100, so level 5 opens the
     * effect at 500.
     */
    private int level;
    private CacheManager cacheManager;
    private EqSongInfo songInfo;
    private StatusManager statusManager;
    /**
     * Written by the tone thread and by onDestroy on the main thread; both release it inside
     * synchronized(this).
     */
    private MediaPlayer tonePlayer;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service is
     * alive.
     */
    private static VbService instance;
    /**
     * Holds the newest mode from songInfo; modeRunnable reads it only when it runs, so earlier
     * values in a burst are dropped.
     */
    private int currentMode;
    private VolumeReceiverHelper volumeReceiverHelper;

    @Override
    public void onOpenSlaveAudioEffect(boolean isOpen, int sessionId) {
        Log.d("xxx", "onOpenSlaveAudioEffect: " + isOpen + " " + sessionId);
        // updateEffect always passes 99, so only requests from this class switch the loudness
        // effect here.
        if (sessionId == 99) {
            setLoudnessEnableBase(isOpen);
        }
    }

    @Override
    public void onReceiveMasterMessage(MasterType masterType) {
        Log.d("xxx", "onReceiveMasterMessage: " + masterType);
        if (masterType == MasterType.REFRESH_VB) {
            // A refresh only re-opens an effect that is already on; a disabled effect stays off.
            if (isLoudnessEnabled()) {
                updateEffect(true);
            }
        }
    }

    @Override
    public void onRefreshAudioEffect() {
        Log.d("xxx", "onRefreshAudioEffect: ");
        if (isLoudnessEnabled()) {
            updateEffect(true);
        }
    }

    @Override
    public void onReleaseSlaveAudioEffect() {
        Log.d("xxx", "onReleaseSlaveAudioEffect: ");
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        // After release the cache and any UI switch are told, so shown state matches the released
        // effect.
        scheduleRefresh();
        sendBroadcast(new Intent("volumebooster.speaker.louder.booster.pro.UPDATE_SWITCH_ACTION"));
    }

    @Override
    public void otherEqStopService() {
        Log.d("xxx", "otherEqStopService: ");
        stopSelf();
        sendBroadcast(new Intent("volumebooster.speaker.louder.booster.pro.MAIN_EXIT_ACTION"));
    }

    private static class ServiceHandler extends Handler {
        /**
         * A weak reference lets the handler outlive the service without keeping it in memory.
         */
        private WeakReference<VbService> serviceRef;

        public ServiceHandler(VbService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VbService service = serviceRef.get();
        }
    }

    /**
     * Posted only through scheduleRefresh; the null check covers a run after onDestroy has cleared
     * cacheManager.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (cacheManager != null) {
                cacheManager.update();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits are kept, so yes and no both refresh, while UI_MODE_NIGHT_UNDEFINED
        // or other config changes do nothing.
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                scheduleRefresh();
                break;
        }
    }

    /**
     * Other packages can send this action, so it is kept apart from notifyReceiver and passes only
     * that one action on.
     */
    private BroadcastReceiver releaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE".equals(intent.getAction())) {
                notifyReceiver.onReceive(context, intent);
            }
        }
    };

    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("xxx", "onReceive: " + action);
            if ("volumebooster.speaker.louder.booster.pro.NOTIFY_CLOSE_ACTION".equals(action)) {
                closeAudioEffect();
                stopSelf();
                sendBroadcast(new Intent("volumebooster.speaker.louder.booster.pro.MAIN_EXIT_ACTION"));
            } else if ("volumebooster.speaker.louder.booster.pro.NOTIFY_SWITCH_ACTION".equals(action)) {
                // Toggles the effect: if it is on, false is sent and it turns off, and the
                // reverse.
                updateEffect(!isLoudnessEnabled());
            } else if ("volumebooster.speaker.louder.booster.pro.NOTIFY_LEVEL_ACTION".equals(action)) {
                if (isLoudnessEnabled()) {
                    // A missing extra gives level 0, and level changes are ignored while the
                    // effect is off.
                    int level = intent.getIntExtra("level", 0);
                    setLevel(level);
                }
            } else if ("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE".equals(action)) {
                // Ignore the broadcast sent by this app itself
                if (TextUtils.equals(intent.getStringExtra("packageName"), context.getPackageName())) return;
                // Another app reported a release, so the current state is issued again: on
                // re-opens the effect, off turns it off again.
                updateEffect(isLoudnessEnabled());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        instance = this;
        cacheManager = new CacheManager(this);
        cacheManager.init();
        statusManager = new StatusManager();
        statusManager.register();
        loudnessEffect = new LoudnessEffect();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        handler = new ServiceHandler(this);
        // The tone thread reads audioManager, so it must start after audioManager is set on the
        // line above.
        startToneThread();
        songInfo = new EqSongInfo(this, null);
        songInfo.setModeListener(new EqSongInfo.ModeListener() {
            @Override
            public void onMode(int mode) {
                currentMode = mode;
                // This is debounced at 200 ms. Only the last mode value stored in currentMode
                // reaches the effect.
                if (handler != null) {
                    handler.removeCallbacks(modeRunnable);
                    handler.postDelayed(modeRunnable, 200);
                }
            }
        });
        songInfo.setPlayingListener(new EqSongInfo.PlayingListener() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    // 播放状态变化时更新效果
                    if (isLoudnessEnabled()) {
                        updateEffect(true);
                    }
                }
            }
        });
        songInfo.registerListenerPlayStatus();

        // Runs only after onCreate returns, because onCreate itself runs on the main looper this
        // handler posts to.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                songInfo.enableUpdates();
            }
        }, 500);
        // This needs songInfo already built, because its data receiver is registered here.
        registerNotifyReceiver();
        // A new service always asks for the effect to be on, at the saved level times 100.
        initLevel();
        startAdService();
        registerService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("xxx", "onStartCommand: " + intent.getAction());
        }
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // start may pass a null intent, hence the check.
        return START_STICKY;
    }

    private Runnable modeRunnable = new Runnable() {
        @Override
        public void run() {
            if (loudnessEffect != null) {
                // Passes the current on or off state, so a mode change never turns the effect on
                // by itself.
                loudnessEffect.onModeChanged(currentMode, isLoudnessEnabled());
            }
        }
    };

    private void startToneThread() {
        // Runs off the main thread because playTestTone sleeps for 200 ms.
        new Thread(this::playTestTone).start();
    }

    private void registerNotifyReceiver() {
        volumeReceiverHelper = new VolumeReceiverHelper();
        // Hands songInfo's data receiver to the helper; onDestroy unregisters the same receiver.
        volumeReceiverHelper.register(this, songInfo.getDataReceiver());
        IntentFilter filter = new IntentFilter();
        filter.addAction("volumebooster.speaker.louder.booster.pro.NOTIFY_CLOSE_ACTION");
        filter.addAction("volumebooster.speaker.louder.booster.pro.NOTIFY_SWITCH_ACTION");
        filter.addAction("volumebooster.speaker.louder.booster.pro.NOTIFY_LEVEL_ACTION");
        IntentFilter releaseFilter = new IntentFilter();
        releaseFilter.addAction("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three notification actions are not exported, so only this app can send them; the
            // release action is exported for other apps.
            registerReceiver(notifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(releaseReceiver, releaseFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(notifyReceiver, filter);
            registerReceiver(releaseReceiver, releaseFilter);
        }
    }

    private void initLevel() {
        level = LevelPrefs.getLevel(this);
        updateEffect(true);
    }

    private void playTestTone() {
        try {
            // No tone when music is already playing.
            if (audioManager != null && audioManager.isMusicActive()) {
                return;
            }
            // Plays the bundled tone for 200 ms at zero volume, then frees the player; any failure
            // is only printed.
            tonePlayer = MediaPlayer.create(this, R.raw.tone);
            tonePlayer.start();
            tonePlayer.setVolume(0, 0);
            Thread.sleep(200);
            // onDestroy may release it on the main thread meanwhile.
            synchronized (this) {
                if (tonePlayer != null) {
                    tonePlayer.release();
                    tonePlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static VbService getInstance() {
        return instance;
    }

    public boolean isLoudnessEnabled() {
        return loudnessEffect != null && loudnessEffect.isEnabled();
    }

    /**
     * A released effect takes no strength, so it is re-opened through updateEffect, and that path
     * reads the field level, not this argument.
     */
    public void applyLevel(int level) {
        if (loudnessEffect != null) {
            if (loudnessEffect.isReleased()) {
                updateEffect(true);
            } else {
                loudnessEffect.setStrength(level * 100);
            }
        }

    }

    public void updateEffect(boolean enabled) {
        openSlaveAudioEffect(enabled, 99);
    }

    public void setLoudnessEnableBase(boolean isEnabled) {
        Log.d("xxx", "setLoudnessEnableBase: " + isEnabled);
        if (loudnessEffect != null) {
            if (isEnabled) {
                // Re-opens on the effect's own current session id at level * 100, e.g. level 3
                // gives strength 300.
                loudnessEffect.open(true, level * 100, loudnessEffect.getSessionId());
            } else {
                loudnessEffect.setEnabled(false);
            }
        }
        scheduleRefresh();
        sendBroadcast(new Intent("volumebooster.speaker.louder.booster.pro.UPDATE_SWITCH_ACTION"));
    }

    public void startAdService() {
        // The ad manager starts only when the float flag is on and AdConfig allows showing.
        if (CacheConfig.getInstance().floatEnabled && AdConfig.getInstance().canShow(this)) {
            AdManager.getInstance().start(this);
        }
    }

    public void setLevel(int level) {
        // The field is set before applyLevel, so a re-open through updateEffect sees the new
        // level.
        this.level = level;
        LevelPrefs.setLevel(this, level);
        applyLevel(level);
        scheduleRefresh();
    }

    public int getLevel() {
        return level;
    }

    public void scheduleRefresh() {
        if (handler != null) {
            // Removing first keeps at most one refresh pending: three calls within 300 ms give one
            // update, 300 ms after the last call.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "service onDestroy: ");
        // One try block: if an earlier step throws, the later steps in this block are skipped, but
        // the rest of teardown still runs.
        try {
            songInfo.release();
            unregisterReceiver(notifyReceiver);
            unregisterReceiver(releaseReceiver);
            volumeReceiverHelper.unregister(this, songInfo.getDataReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Drops pending refresh, mode and enable callbacks before cacheManager is set to null
            // below.
            handler.removeCallbacksAndMessages(null);
        }
        // Guards against the tone thread releasing the same player at the same moment.
        synchronized (this) {
            if (tonePlayer != null) {
                tonePlayer.release();
                tonePlayer = null;
            }
        }
        if (cacheManager != null) {
            cacheManager.release();
            cacheManager = null;
        }
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        if (statusManager != null) {
            statusManager.unregister();
        }
        ServiceUtils.clear(this);
        releaseAdService();
        // Cleared last so getInstance stops returning this service once teardown is done.
        instance = null;
    }

    public void releaseAdService() {
        AdManager.getInstance().release();
    }

    @Override
    public IBinder onBind() {
        return new Binder();
    }

}
