/*
 * Registers one receiver for the app's player-info action and an equalizer status action, and
 * tests package names against a fixed set of three player packages. unregister must get the same
 * receiver instance that register was given.
 */
package app.music

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.songinfo.ActionNames

class VolumeReceiverHelper {

    fun register(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(ActionNames.getPlayerAction(context))
        filter.addAction("ask.com.kuxun.equalizer.eq.status")
        // Players are other apps, so the receiver is exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        context.unregisterReceiver(receiver)
    }

    companion object {
        private val PLAYERS = setOf(
            "com.samsung.android.app.music.chn",
            "com.google.android.music",
            "com.musixmatch.android.lyrify"
        )

        @JvmStatic
        fun isListedPlayer(pkg: String?): Boolean = PLAYERS.contains(pkg)
    }
}
