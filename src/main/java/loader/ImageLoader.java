/*
 * A cached file is decoded on the calling thread. Otherwise a new thread downloads the icon into a
 * temporary file beside the target, renames it into place, decodes it and posts the result to the
 * main thread.
 */
package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import gallery.GalleryItem;

/**
 * Icons are cached in a directory as files named after the app's package.
 */
public class ImageLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageLoadCallback {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * Returns the cached icon, or null after starting its download; cb then gets the decoded
     * icon on the main thread.
     */
    public Bitmap loadBitmap(String dir, GalleryItem item, final ImageLoadCallback cb) {
        // The key is the package only: package a.b maps to a.b.png in dir, whatever the URL.
        final File file = new File(dir, item.getPackageName() + ".png");
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        final String url = item.getImageUrl();
        new Thread(() -> {
            try {
                // Written to a temporary file first so a partly downloaded icon is never read.
                File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    tmp.delete();
                    // Rethrown so the outer catch logs it and cb is never called.
                    throw e;
                }
                tmp.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // bitmap is null if the bytes do not decode as an image; url tells the caller which
            // request finished.
            handler.post(() -> cb.onImageLoaded(url, bitmap));
        }).start();
        return null;
    }
}
