/*
 * GalleryLoader calls onLoaded on the main thread with the parsed list.
 */
package gallery;

import java.util.List;

public interface GalleryCallback {
    void onLoaded(List<GalleryItem> list);
}
