/*
 * init, register and destroy map to AppStoreHelper's initIconDir, loadAppList and resetState;
 * openStore, rateApp and showGift pass on this app's package or the activity.
 */
package wetc.mylibrary;

import android.app.Activity;
import android.content.Context;

import gallery.GalleryCallback;

/**
 * Entry points the app calls; each one hands over to AppStoreHelper.
 */
public class LibraryUtils {

    public static void init(Activity activity) {
        AppStoreHelper.initIconDir(activity);
    }

    public static void register(Activity activity, GalleryCallback callback) {
        AppStoreHelper.loadAppList(activity, callback);
    }

    public static void destroy(Activity activity) {
        AppStoreHelper.resetState(activity);
    }

    public static void openStore(Context context, String packageName) {
        // A non-Activity context, such as a service or application context, makes openStore do
        // nothing.
        if (context instanceof Activity) {
            // The caller's own package goes along with the target package.
            AppStoreHelper.openMarketLink((Activity) context, packageName, context.getPackageName());
        }
    }

    public static void rateApp(Activity activity) {
        AppStoreHelper.showRateDialog(activity, activity.getPackageName());
    }

    public static void showGift(Activity activity) {
        AppStoreHelper.openGiftActivity(activity);
    }
}
