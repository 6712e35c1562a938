/*
 * Broadcasts the destroy-and-release action tagged with this app's package name, so receivers can
 * tell its own request from other apps'.
 */
package z1;

import android.content.Context;
import android.content.Intent;

public class ServiceUtils {

    public static void clear(Context context) {
        Intent intent = new Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        intent.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
