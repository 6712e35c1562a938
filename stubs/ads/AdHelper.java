// Stand-in for the ad SDK's window and layout helper: there is no ad network here, so the
// screens are set up with no ad space and nothing is loaded.
package ads;

import android.app.Activity;
import android.view.ViewGroup;

public class AdHelper {

    public static void setupMainWindow(Activity activity, boolean fullScreen, boolean showAd) {
    }

    public static void setupWindow(Activity activity, boolean showAd) {
    }

    public static void setupContent(ViewGroup content) {
    }
}
