/*
 * Static helpers for Play Store navigation, a rate dialog, adaptive banner ads, an app icon cache
 * directory and a shared in-memory list of gallery apps. initIconDir sets iconDir, creates the
 * directory and restores playIconIndex from default SharedPreferences, while resetState writes
 * playIconIndex back under the same "PLAY_ICON_INDEX" key, zeroes it and drops appList.
 * loadAppList fills appList only when the Play Store is installed, replacing its contents on each
 * load after forwarding the items to the caller. Most methods that start activities print, rather
 * than rethrow, any exception.
 */
package wetc.mylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gallery.GalleryCallback;
import gallery.GalleryItem;
import gallery.GalleryLoader;

import wetc.mylibrary.activity.GiftActivity;

public class AppStoreHelper {
    public static String iconDir;//app图标缓存目录
    public static int playIconIndex;//上次被点击的app图标索引

    /**
     * Null before the first load and again after resetState; getAppList returns this same
     * instance, so a later load clears and refills a list that earlier callers still hold.
     */
    private static List<GalleryItem> appList;//获取的应用列表

    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size: 1080 px at density 3.0 gives an ad width of
        // 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static List<GalleryItem> getAppList() {
        return appList;
    }

    /**
     * @param activity
     * @param packageName 应用包名
     */
    public static void openMarketLink(final Activity activity, final String packageName, String gaSource) {
        // A null or empty package name makes this do nothing.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                String url = "market://details?id=" + packageName;
                // The %3D and %26 keep "=" and "&" inside the referrer value; gaSource "menu"
                // yields "&referrer=utm_source%3Dmenu%26utm_medium%3Dclick_download".
                String referer = "&referrer=utm_source%3D" + gaSource + "%26utm_medium%3Dclick_download";
                Uri uri = Uri.parse(url + referer);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the Play Store package means no other app can take the intent; if it is
                // absent the start throws and the catch only prints it.
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void openPlayStoreListing(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            // If the Play Store has no launch intent or the start throws, the catch falls back to
            // a plain VIEW intent for the same market URI; if nothing handles that either, nothing
            // opens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void openGiftActivity(Context context) {
        // A null context does nothing.
        if (context != null) {
            try {
                context.startActivity(new Intent(context, GiftActivity.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void showRateDialog(final Context context, final String packageName) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title, message and button texts come from the string resource ids in
            // DialogStringIds.
            builder.setTitle(DialogStringIds.titleStringId);
            builder.setMessage(DialogStringIds.messageStringId);
            builder.setPositiveButton(DialogStringIds.positiveButtonStringId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    try {
                        // If the Play Store has no launch intent, the chained call throws and the
                        // catch falls back to a plain VIEW intent for the same URI.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The dialog is dismissed whether or not either start succeeded.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(DialogStringIds.negativeButtonStringId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化APP图标缓存目录
     * @param context context.getFilesDir
     */
    public static void initIconDir(Context context) {
        iconDir = context.getFilesDir() + "/icon/";
        File dir = new File(iconDir);
        if (!dir.exists()) {
            dir.mkdirs();//创建目录
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no index has been saved yet.
        playIconIndex = preferences.getInt("PLAY_ICON_INDEX", 0);
    }

    /**
     * 检测应用是否己安装
     * @param context
     * @param packageName 应用包名
     * @return 返回true表示己安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null) {
            PackageInfo packageInfo = null;
            try {
                if (context.getPackageManager() != null) {
                    // A package that is not installed makes getPackageInfo throw, so packageInfo
                    // stays null and the method returns false.
                    packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return packageInfo != null;
        }
        return false;
    }

    /**
     * 检测GooglePlay是否己安装
     *
     * @param context
     * @return 返回true表示己安装
     */
    public static boolean isPlayStoreInstalled(Context context) {
        if (context != null) {
            return isPackageInstalled(context, "com.android.vending");
        }
        return false;
    }

    /**
     * 在容器中添加并加载横幅广告
     * @param activity
     */
    public static void showBannerAd(Activity activity, ViewGroup container, String unitId) {
        // A null activity does nothing; container is used without a null check.
        if (activity != null) {
            BaseAdView adView = new AdView(activity);
            adView.setAdUnitId(unitId);
            container.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The size has to be set before loadAd is called; the view is already in the container
            // by then.
            AdSize adSize = getAdSize(activity);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
    }

    /**
     * 清空应用列表，保存上次点击的图标索引并重置
     * @param context
     */
    public static void resetState(Context context) {
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        // The current index is saved before it is zeroed, so the next initIconDir restores it;
        // apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("PLAY_ICON_INDEX", playIconIndex)
                .apply();
        playIconIndex = 0;
    }

    public static void loadAppList(Context context, final GalleryCallback callback) {
        // Without the Play Store neither callback fires and appList is left as it was.
        if (isPlayStoreInstalled(context)) {
            final GalleryLoader loader = new GalleryLoader();
            loader.load(context, new GalleryCallback() {
                @Override
                public void onLoaded(List<GalleryItem> apps) {
                    // The caller gets the items before appList is refilled.
                    if (callback != null) {
                        callback.onLoaded(apps);
                    }
                    if (appList == null) {
                        appList = new ArrayList<>();
                    } else {
                        appList.clear();
                    }
                    appList.addAll(apps);
                    // The loader is released once its first result has been stored.
                    loader.release();
                }
            });
        }
    }
}
