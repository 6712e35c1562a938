/*
 * Watches whether audio is playing and turns incoming song metadata into app-internal broadcasts
 * and listener callbacks. A coroutine started by registerListenerPlayStatus polls AudioManager
 * every 600 ms. On a play-state change it notifies listeners, broadcasts the new state, and arms a
 * 200 ms task that clears the song info unless metadata arrives first. Player broadcasts reach
 * dataReceiver, which posts them to messageHandler as what=0 messages; handleSongInfo updates the
 * stored names, broadcasts them and, for listed players, queues a what=1 state report. All
 * handlers and coroutines run on the main looper, and release stops polling and drops pending
 * work.
 */
package app.songinfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.host.Host
import app.music.MusicInfo
import app.music.VolumeReceiverHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A null context leaves audioManager null, so polling returns early and no broadcasts are sent.
 */
class EqSongInfo(context: Context?, host: Host?) {

    // Audio
    private var audioManager: AudioManager? = null
    private var context: Context? = null

    // state
    private var isPlaying: Boolean = false
    /**
     * Kept so release can cancel the polling coroutine.
     */
    private var playJob: Job? = null

    // interfaces
    private var statusListener: StatusListener? = null
    private var playingListener: PlayingListener? = null
    private var modeListener: ModeListener? = null

    private val pollHandler = Handler(Looper.getMainLooper())
    // Launches an empty coroutine; only removed from pollHandler on release
    private val pollTask = Runnable { CoroutineScope(Dispatchers.Main).launch { } }

    // meta
    private var currentPackage: String? = ""
    /**
     * These are the values broadcast as name and artist; "unknow" means no info, and resetSongInfo
     * and the Samsung branch set them back to it.
     */
    private var songName: String? = "unknow"
    private var artistName: String? = "unknow"
    /**
     * Filled only from messages whose package is the Samsung music player, and compared later to
     * decide whether heldTitle may replace songName.
     */
    private var heldTitle: String? = "unknow"
    private var heldArtist: String? = "unknow"
    private var heldAlbum: String? = ""

    private var hasMusicInfo: Boolean = false
    /**
     * Loop flag for checkMusic: release sets it false and registerListenerPlayStatus sets it true
     * again.
     */
    private var isChecking: Boolean = true

    // ---------- Handlers ----------
    private val delayHandler = Handler(Looper.getMainLooper())
    /**
     * False for 1600 ms after each handled song message, and while false delayTask's reset does
     * nothing.
     */
    private var canUpdate: Boolean = true
    private val resetHandler = Handler(Looper.getMainLooper())

    init {
        this.context = context
        this.audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        CoroutineScope(Dispatchers.Main).launch {
            // Seeds isPlaying so the first poll reports only a real change; if music is already
            // playing, the first poll sees true == true and fires nothing.
            isPlaying = audioManager?.isMusicActive ?: false
        }
    }

    /**
     * Ends when isChecking turns false or when playJob is cancelled during delay.
     */
    private suspend fun checkMusic() {
        while (isChecking) {
            delay(600)
            updatePlaying()
        }
    }

    private fun updatePlaying() {
        val am = audioManager ?: return

        // A failing query counts as not playing, which can itself trigger onPause on the next
        // change.
        val active = try { am.isMusicActive } catch (e: Exception) { e.printStackTrace(); false }

        // Example: isPlaying false and active true gives onPlayingChanged(true), a 200 ms
        // delayTask and a broadcast with isPlaying=true; the reverse calls onPause first and posts
        // no delayTask.
        if (active != isPlaying) {
            if (!active) statusListener?.onPause()

            isPlaying = active
            playingListener?.onPlayingChanged(active)

            // Clear the song info shortly after playback starts unless new info arrives first
            if (isPlaying) {
                delayHandler.postDelayed(delayTask, 200)
            }

            try{
                context?.let { ctx ->
                    val intent = Intent(ActionNames.getPlayingAction(ctx))
                        .setPackage(ctx.packageName)
                        .putExtra("isPlaying", isPlaying)
                    ctx.sendBroadcast(intent)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    // Receivers & handlers

    private fun handleSongInfo(msg: Message) {
        // info is null when the extra was missing or failed to parse; currentPackage then keeps
        // its previous value.
        val info: MusicInfo? = msg.data.getParcelable("music_info")
        info?.let { currentPackage = it.packageName }

        // The album is captured only when the title is non-null; a message with playing explicitly
        // false returns here, skipping the update, broadcast and cadence reset, while null or true
        // continues.
        if (info != null && "com.samsung.android.app.music.chn" == currentPackage) {
            info.title?.let {
                heldTitle = it
                Log.v("TAGF", "heldTitle value = $heldTitle")
                info.album?.let { a -> this.heldAlbum = a }
            }
            info.artist?.let { heldArtist = it }
            if (info.playing != null && info.playing != true) return
        }

        // False only for a listed player reporting state 0; such a message changes no names and
        // sends no broadcast, but still resets cadence and queues the what=1 report.
        val shouldUpdate = info == null || info.state != 0 || !VolumeReceiverHelper.isListedPlayer(currentPackage)

        if (info != null && shouldUpdate) {
            info.title?.let { songName = it }
            info.artist?.let { artistName = it }
            hasMusicInfo = true
            // Cancelling the pending clear keeps the 200 ms post-start reset from wiping the names
            // just received.
            delayHandler.removeCallbacks(delayTask)
        }

        // Samsung Music: keep the held title only while artist and album still match
        if ("com.samsung.android.app.music.chn" == currentPackage) {
            // The held title is used only when the current artist equals the artist captured in
            // the Samsung branch above and the held album equals this message's album; any
            // mismatch, or a null message, resets the name.
            if (artistName == heldArtist && heldAlbum.equals(info?.album, ignoreCase = false)) {
                songName = heldTitle
            } else {
                songName = "unknow"
            }
        }

        if ("com.musixmatch.android.lyrify" == currentPackage) {
            Log.e("TAGF", "_______________________" + !(audioManager?.isMusicActive == true))
            // For this package, a message that arrives while nothing is playing returns before the
            // broadcast and the cadence reset.
            if (audioManager?.isMusicActive != true) return
        }

        context?.let { ctx ->
            if (shouldUpdate) {
                val intent = Intent(ActionNames.getSongInfoAction(ctx))
                intent.setPackage(ctx.packageName)
                intent.putExtra("isMusicNull", info == null)
                intent.putExtra("name", songName)
                intent.putExtra("artist", artistName)
                // Null when info or its playing flag is null.
                intent.putExtra("isStatePlayer", info?.playing)
                intent.putExtra("currentPackageName", currentPackage)

                try {
                    ctx.sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.v("TAGF", "send song info ---> $songName" + "_" + artistName)

                // An empty package leaves the stored playingPackage unchanged through orDefault.
                currentPackage?.let { pkg ->
                    SongInfoStore.getInstance().playingPackage = orDefault(pkg, SongInfoStore.getInstance().playingPackage)
                }
            }
        }

        // Reset cadence control
        canUpdate = false
        // Removing before posting restarts the window: messages at 0 ms and 1000 ms keep canUpdate
        // false until 2600 ms.
        resetHandler.removeCallbacks(resetTask)
        resetHandler.postDelayed(resetTask, 1600)

        if (VolumeReceiverHelper.isListedPlayer(currentPackage) || audioManager?.isMusicActive == true) {
            info?.let { music ->
                val pkg = music.packageName

                // On Android 9 or later Samsung devices with AppConfig enabled, a playing message
                // from either named package calls onPause.
                if (AppConfig.getInstance().isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "samsung" == Build.BRAND) {
                        if ("com.samsung.android.app.music.chn" == pkg || "com.google.android.music" == pkg) {
                            if (music.playing == true) statusListener?.onPause()
                        }
                    }
                }

                if (VolumeReceiverHelper.isListedPlayer(pkg)) {
                    val m = Message.obtain()
                    val data = Bundle()
                    data.putParcelable("music_info", music)
                    m.data = data
                    m.what = 1
                    // The same info comes back 600 ms later as what=1 and is handled by
                    // messageHandler.
                    messageHandler.sendMessageDelayed(m, 600)
                }
            }
        }
    }

    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> handleSongInfo(msg) // song info
                1 -> {
                    val info: MusicInfo? = msg.data.getParcelable("music_info")
                    info?.let {
                        // The state is reported unless audio is active and state is 0: state 0
                        // while silent calls onMode(0) and onState(0), but while playing it is
                        // suppressed.
                        if (!(audioManager?.isMusicActive == true) || it.state != 0) {
                            modeListener?.onMode(it.state)
                            statusListener?.onState(it.state)
                        }
                    }
                }
            }
        }
    }

    private val musicReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                intent ?: return
                val action = intent.action
                if (ActionNames.getPlayerAction(context) == action) {
                    var music: MusicInfo? = null
                    try {
                        music = @Suppress("DEPRECATION") intent.getParcelableExtra("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    music?.let {
                        val pkg = it.packageName

                        if (AppConfig.getInstance().isEnabled()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "samsung" == Build.BRAND) {
                                if ("com.samsung.android.app.music.chn" == pkg || "com.google.android.music" == pkg) {
                                    if (it.playing == true) statusListener?.onPause()
                                }
                            }
                        }

                        modeListener?.onMode(it.state)
                        statusListener?.onState(it.state)
                    }
                } else if ("ask.com.kuxun.equalizer.eq.status" == action) {
                    statusListener?.onStatusRequest()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val dataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                intent ?: return
                val action = intent.action

                if (ActionNames.getPlayerAction(context) == action) {
                    hasMusicInfo = true
                    // Set before reading the extra so the MusicInfo parcelable can be
                    // unmarshalled; a failed read still posts a message with null info, which
                    // handleSongInfo broadcasts with isMusicNull=true.
                    intent.setExtrasClassLoader(MusicInfo::class.java.classLoader)
                    var music: MusicInfo? = null
                    try {
                        music = @Suppress("DEPRECATION") intent.getParcelableExtra("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val msg = Message.obtain()
                    val data = Bundle()
                    data.putParcelable("music_info", music)
                    msg.data = data
                    msg.what = 0
                    // The 100 ms delay moves handling off the receiver call and onto
                    // messageHandler's queue.
                    messageHandler.sendMessageDelayed(msg, 100)
                }

                // A separate check rather than an else branch, so it is tested for every action.
                if ("ask.com.kuxun.equalizer.eq.status" == action) {
                    statusListener?.onStatusRequest()
                }
            } catch (e: ClassCastException) {
                Log.e("TAGF", "dataReceiver ClassCastException !")
                e.printStackTrace()
            } catch (e: Exception) {
                Log.e("TAGF", "dataReceiver Exception !")
                e.printStackTrace()
            }
        }
    }

    /**
     * The caller registers and unregisters this receiver; nothing in this class does.
     */
    fun getDataReceiver(): BroadcastReceiver = dataReceiver

    /**
     * Sets canUpdate true at once and cancels any pending clear, without waiting for the 1600 ms
     * resetTask.
     */
    fun enableUpdates() = enableUpdates(this)

    fun registerListenerPlayStatus() {
        // release sets isChecking false, so this must run again before polling can resume.
        isChecking = true
        playJob = CoroutineScope(Dispatchers.Main).launch {
            checkMusic()
        }
    }

    fun setStatusListener(listener: StatusListener) { statusListener = listener }

    fun setPlayingListener(listener: PlayingListener) { playingListener = listener }

    fun setModeListener(listener: ModeListener) { modeListener = listener }

    /**
     * Listeners stay set; only polling, pending tasks and queued messages are dropped, and the
     * shared playingPackage is emptied.
     */
    fun release() {
        pollHandler.removeCallbacks(pollTask)
        isChecking = false
        playJob?.cancel()
        delayHandler.removeCallbacks(delayTask)
        resetHandler.removeCallbacks(resetTask)
        messageHandler.removeCallbacksAndMessages(null)
        SongInfoStore.getInstance().playingPackage = ""
    }

    interface StatusListener {
        fun onState(state: Int)
        fun onPause()
        fun onStatusRequest()
    }

    interface PlayingListener { fun onPlayingChanged(isPlaying: Boolean) }

    interface ModeListener { fun onMode(mode: Int) }

    /**
     * Uses the context field captured at construction.
     */
    private val delayTask = Runnable { resetSongInfo(this@EqSongInfo, context) }

    private val resetTask = Runnable { enableUpdates(this@EqSongInfo) }

    companion object {
        /**
         * Example: orDefault("", "x") returns "x", and orDefault("a", null) returns "a".
         */
        fun orDefault(str: String, fallback: String?): String? = if (str == "") fallback else str

        private fun resetSongInfo(songInfo: EqSongInfo, ctx: Context?) {
            // Skipped while a song message arrived in the last 1600 ms, so fresh names survive the
            // post-start clear.
            if (songInfo.canUpdate) {
                songInfo.songName = "unknow"
                songInfo.artistName = "unknow"
                SongInfoStore.getInstance().playingPackage = ""
                ctx?.let {
                    try {
                        // After clearing, it sends the request action to its own package only.
                        it.sendBroadcast(Intent(ActionNames.getRequestAction(it)).setPackage(it.packageName))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        private fun enableUpdates(songInfo: EqSongInfo) {
            songInfo.canUpdate = true
            // Also cancels a pending clear, so re-enabling never lets an already armed delayTask
            // run.
            songInfo.delayHandler.removeCallbacks(songInfo.delayTask)
        }
    }
}
