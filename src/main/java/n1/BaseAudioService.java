/*
 * Base for a service that shares an audio effect with other equalizer apps through EqBindManager,
 * which lives from onCreate to onDestroy. Its callbacks are forwarded to the subclass's abstract
 * hooks. onBind splits clients: an intent naming another app's package gets EqBindManager's
 * binder, and anything else gets the subclass's own. Subclasses send their status out through
 * openSlaveAudioEffect.
 */
package n1;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import music.equalizer.EqBindCallbacks;
import music.equalizer.EqBindManager;
import music.equalizer.MasterType;

public abstract class BaseAudioService extends Service implements EqBindCallbacks.EqListener {

    private EqBindManager eqBindManager;

    public abstract void onOpenSlaveAudioEffect(boolean isOpen, int sessionId);

    public abstract void onReceiveMasterMessage(MasterType masterType);

    public abstract void onRefreshAudioEffect();

    public abstract void onReleaseSlaveAudioEffect();

    public abstract void otherEqStopService();

    public abstract IBinder onBind();

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, not at field initialisation, since a Service's Context is attached
        // only after construction; every other method assumes it exists.
        eqBindManager = new EqBindManager(this, this);
    }

    @Override
    public void onEqRequested() {
        // A music app has taken over the effect
        onReleaseSlaveAudioEffect();
    }

    @Override
    public void onEqStatusChanged(boolean enable, int messageType) {
        // messageType arrives in the hook's sessionId parameter.
        onOpenSlaveAudioEffect(enable, messageType);
    }

    @Override
    public void onMasterTypeRefresh(MasterType masterType) {
        onReceiveMasterMessage(masterType);
    }

    @Override
    public void onEqUnboundRequest() {
        onRefreshAudioEffect();
    }

    public void openSlaveAudioEffect(boolean enabled, int id) {
        eqBindManager.dispatchEqStatus(enabled, id);
    }

    public void registerService(Context context) {
        eqBindManager.askBind(context);
    }

    public void closeAudioEffect() {
        // Same hook as onEqRequested, so a local close and a takeover release the effect the same
        // way.
        onReleaseSlaveAudioEffect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Music apps bind with their own package set on the intent
        String pkg = intent.getPackage();
        if (pkg != null && !pkg.equals(getPackageName())) {
            return eqBindManager.getBinder(intent);
        }
        return onBind();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Every unbind, from any client, is passed to EqBindManager.
        eqBindManager.removeClient(intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eqBindManager.release();
    }
}
