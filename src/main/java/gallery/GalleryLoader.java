/*
 * load fetches and parses the list on a new thread and posts the result to the main thread, where
 * the callback runs only if release has not been called by then. release sets that flag and
 * interrupts the thread, so a list arriving after its screen is gone is dropped.
 */
package gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * Fetches the maker's app list, a JSON array of {"title", "icon", "package"} objects, where
 * "icon" may be relative to the list's URL.
 */
public class GalleryLoader {
    private volatile boolean released;
    private Thread thread;

    public void load(Context context, final GalleryCallback callback) {
        final String listUrl = context.getString(R.string.app_list_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        thread = new Thread(() -> {
            final List<GalleryItem> items;
            try {
                // getInputStream throws on an HTTP error status, and a missing key in any one
                // entry throws too, so a single bad entry discards the whole list.
                items = fetch(listUrl);
            } catch (Exception e) {
                // No list: nothing is delivered.
                return;
            }
            handler.post(() -> {
                if (!released) {
                    callback.onLoaded(items);
                }
            });
        });
        thread.start();
    }

    public void release() {
        released = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static List<GalleryItem> fetch(String listUrl) throws Exception {
        URL base = new URL(listUrl);
        HttpURLConnection connection = (HttpURLConnection) base.openConnection();
        String json;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            json = out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
        JSONArray array = new JSONArray(json);
        List<GalleryItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // Relative icons resolve against the list URL: with the list at /a/list.json, icon
            // img/x.png becomes /a/img/x.png on the same host, and absolute ones stay as given.
            String icon = new URL(base, app.getString("icon")).toString();
            items.add(new GalleryItem(app.getString("title"), icon, app.getString("package")));
        }
        return items;
    }
}
