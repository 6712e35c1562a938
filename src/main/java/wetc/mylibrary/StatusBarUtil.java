/*
 * Makes the status bar translucent and tints it with SystemBarTintManager, then records the
 * resulting top inset in statusBarHeight. setTransparentStatusBar delegates to setStatusBarColor,
 * which sets FLAG_TRANSLUCENT_STATUS before creating the tint manager. The class also holds two
 * storage directory paths built from the external storage root.
 */
package wetc.mylibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtil {
    /**
     * Zero until setStatusBarColor runs; after that it holds the top inset in pixels from the tint
     * manager's config.
     */
    public static int statusBarHeight;
    /**
     * Computed once when the class loads, from the external storage root.
     */
    public final static String PLAYER_DIR = Environment.getExternalStorageDirectory().getPath() + "/WCPlayer";
    public final static String LRC_DIR = PLAYER_DIR + "/lrc/";


    /**
     * 设置statusbar 完全透明
     * @param activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarColor(activity, android.R.color.transparent);
    }


    /**
     * 设置statusbar颜色
     * @param activity
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setTranslucentFlag(activity, true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);//显示背景
        // color is a color resource id, not an ARGB value, because it goes to
        // setStatusBarTintResource.
        tintManager.setStatusBarTintResource(color);
        statusBarHeight = tintManager.getConfig().getPixelInsetTop(false);
    }

    /**
     * 设置TranslucentFlag
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Every caller in this class passes true, so only the setting branch runs here.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
