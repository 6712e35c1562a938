/*
 * Base for the app's screens: onCreate sets the subclass's layout, calls initContent, then starts
 * and binds the service the subclass names, and a completed bind triggers onRefreshState. Views
 * given to setClickListeners all report to onViewClick with their own id. The bound flag ties the
 * bind in onCreate to the unbind in onDestroy.
 */
package base;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.fenvaro.volumeboost.view.AdLayout;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * Activity that sets its layout, initialises its content and, when it names a service, starts and
 * binds that service.
 */
public abstract class BaseActivity extends Activity implements ServiceConnection {

    /**
     * True only when bindService succeeded; unbinding a connection that was never bound throws, so
     * onDestroy checks it.
     */
    private boolean bound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity restarts itself with this extra on exit, so the new instance closes at once.
        if (getIntent().getBooleanExtra("main_exit", false)) {
            finish();
            return;
        }
        setContentView(getLayoutResId());
        // Runs after setContentView, so subclasses can find their views here.
        initContent();
        Class<? extends Service> serviceClass = getServiceClass();
        if (serviceClass != null) {
            Intent intent = new Intent(this, serviceClass);
            // Started as well as bound, so the service keeps running after onDestroy unbinds it.
            startService(intent);
            bound = bindService(intent, this, BIND_AUTO_CREATE);
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initContent();

    public abstract void onViewClick(View v, int id);

    /**
     * Null skips starting and binding.
     */
    protected abstract Class<? extends Service> getServiceClass();

    protected abstract void onRefreshState();

    /**
     * Loads the screen's banner, for an AdLayout that does not load itself at inflation.
     */
    protected void startAds() {
        View adLayout = findViewById(R.id.ad_layout);
        if (adLayout instanceof AdLayout) {
            ((AdLayout) adLayout).loadAd();
        }
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(v -> onViewClick(v, v.getId()));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Refreshes once the running service is reachable.
        onRefreshState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(this);
            bound = false;
        }
    }
}
