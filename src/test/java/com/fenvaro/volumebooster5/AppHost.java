/*
 * Test helper that builds MainActivity and hands it the services it asked for. It drains the
 * application's started-service queue, creating each service class once and running one start
 * command. It then passes the service's onBind result to the activity through its
 * ServiceConnection callback. The activity is only created before the queue is drained, so
 * whatever its onCreate starts or binds is already queued, and it is started and resumed
 * afterwards.
 */
package com.fenvaro.volumebooster5;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import com.fenvaro.volumebooster5.activity.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part that Robolectric leaves out: it creates the services that an activity starts
 * and hands their binders to the activity's connection.
 */
public final class AppHost {

    /** Starts the launcher activity as Android does, with the service it starts and binds. */
    public static ActivityController<MainActivity> launch() {
        // The host's audio output plays any sound for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Only create runs here; start and resume wait until the services are connected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // The activity must implement ServiceConnection, or the cast below throws
        // ClassCastException.
        startServices(main.get());
        main.start().resume().visible().windowFocusChanged(true);
        return main;
    }

    @SuppressWarnings("unchecked")
    public static void startServices(Activity activity) {
        Intent intent;
        // Class names already created; a second queued intent for the same class is skipped.
        Set<String> created = new HashSet<>();
        // Robolectric queues a bound service as started too: Android creates it once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!created.add(intent.getComponent().getClassName())) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startCommand(0, 1) passes no flags and start id 1, then the activity is given
                // the binder for the same intent.
                ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                ((ServiceConnection) activity).onServiceConnected(intent.getComponent(), service.get().onBind(intent));
            } catch (ClassNotFoundException e) {
                // A queued component whose class cannot be loaded fails the caller rather than
                // being skipped.
                throw new IllegalStateException(e);
            }
        }
    }
}
