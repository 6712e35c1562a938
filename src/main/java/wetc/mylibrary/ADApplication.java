/*
 * Base application that, unless the subclass disables ads, tracks the current activity through
 * activity lifecycle callbacks and shows an app-open ad from AppOpenManager whenever the whole
 * process returns to the foreground. onCreate registers both observers and builds the manager with
 * the subclass's ad unit id. onActivityCreated and onActivityResumed keep currentActivity up to
 * date, and onMoveToForeground uses it to choose whether to show the ad. The ad is skipped for the
 * launcher activity when isSplashEnabled returns false, for any component whose name contains
 * "AdActivity", and when ConsentHelper reports that ads cannot be requested.
 */
package wetc.mylibrary;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AppOpenManager;
import consent.ConsentHelper;

public abstract class ADApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Stays null when ads are disabled; the callbacks that read it are only registered in that
     * same branch of onCreate.
     */
    private AppOpenManager  adManager;
    /**
     * The last activity created or resumed while no ad was showing; it is not replaced while the
     * manager reports an ad on screen.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isAdsDisabled()) {
            registerActivityLifecycleCallbacks(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            adManager = new AppOpenManager(getAdUnitId());
            adManager.attach(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // The package's launch intent gives the launcher activity's component, which is compared
        // with the current one to spot the entry screen.
        ComponentName startComponent = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
        ComponentName currentComponent = currentActivity.getComponentName();
        // With splash disabled, returning to the launcher activity shows no app-open ad, and
        // neither does an ad's own activity.
        if ((startComponent.equals(currentComponent) && !isSplashEnabled()) || currentComponent.toString().contains("AdActivity")) {
            Log.i("WetcSdk", "this is splash activity or ad activity");
        } else {
            Log.i("WetcSdk", "onMoveToForeground");
            boolean canRequestAds = ConsentHelper.canRequestAds(currentActivity);
            if (canRequestAds) {
                Log.i("gdpr", "show open ads can RequestAds..");
                // The completion callback is a no-op, so nothing else runs after the ad here.
                adManager.showAdIfAvailable(currentActivity, () -> doNothing());
            } else {
                Log.i("gdpr", "show open ads can not RequestAds..");
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.i("WetcSdk","onActivityCreated :" + activity.getComponentName().toString());
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("WetcSdk","onActivityResumed :" + activity.getComponentName().toString());
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private static void doNothing() {

    }

    /**
     * 设置AdUnitId
     * @return 广告ID
     */
    protected abstract String getAdUnitId();

    protected abstract boolean isSplashEnabled();

    protected abstract boolean isAdsDisabled();
}
