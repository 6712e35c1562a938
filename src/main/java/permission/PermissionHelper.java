/*
 * On Android 13 and later, checkPermissions requests POST_NOTIFICATIONS if it is not granted. The
 * activity must pass onRequestPermissionsResult to handlePermissionsResult, which sends a denial
 * to this app's notification settings, and onActivityResult to handleActivityResult to recognise
 * the return from there.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks for the notification permission that the service's ongoing notification needs.
 */
public final class PermissionHelper {

    /**
     * One code serves both the permission request and the settings page, so both result paths
     * match this helper; it must differ from the activity's other request codes.
     */
    private static final int REQUEST_CODE = 1001;

    public static void checkPermissions(Activity activity) {
        // Below Android 13 notifications need no runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }

    public static void handlePermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // An empty result means the request was cancelled, not denied.
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * True when the result comes back from this helper's notification settings page.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode) {
        return requestCode == REQUEST_CODE;
    }
}
