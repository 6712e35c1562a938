/*
 * One shared instance that checks and requests the right to draw over other apps; canShow gives
 * the same answer as hasPermission.
 */
package floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay permission for the floating ad.
 */
public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        // Before Android 6 the overlay permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void requestPermission(Activity activity) {
        // The package URI opens this app's own entry on the overlay settings page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // Request code 1 marks the return in onActivityResult, where hasPermission has to be asked
        // again.
        activity.startActivityForResult(intent, 1);
    }

    public boolean canShow(Context context) {
        return hasPermission(context);
    }
}
