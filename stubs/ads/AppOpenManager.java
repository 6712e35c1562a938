// Stand-in for the ad SDK's app-open ad manager: no ad is ever loaded, so a request to show one
// only logs that none is available and completes at once.
package ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class AppOpenManager {
    public boolean isShowingAd = false;
    private final String adUnitId;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public AppOpenManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void attach(Application application) {
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        Log.i("AppOpenManager", "no app-open ad available for " + adUnitId);
        listener.onShowAdComplete();
    }
}
