// Stand-in for the ad network's manager: with no ad network here, init answers failure and the
// service's ad part has nothing to start or release.
package ads;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public interface Listener {
        void onResult(boolean success);
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Context context, Listener listener) {
        listener.onResult(false);
    }

    public void start(Context context) {
    }

    public void release() {
    }
}
