// Stand-in for the ad SDK's banner loader: there is no ad network here, so AdLayout stays empty.
package common;

import android.app.Activity;
import android.view.ViewGroup;

public class AdLoader {
    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public void loadAd(Activity activity, ViewGroup container) {
    }
}
