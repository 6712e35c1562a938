// Stand-in for the ad network's manager: with no ad network here, init answers failure and the
// service's floating ad part only logs that it starts or is released.
package ads;

import android.content.Context;
import android.util.Log;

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
        Log.i("AdManager", "floating ad started");
    }

    public void release() {
        Log.i("AdManager", "floating ad released");
    }
}
