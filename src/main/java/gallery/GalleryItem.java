/*
 * Immutable. GalleryLoader fills it with an icon URL already resolved to absolute, and ImageLoader
 * names cached icon files after its package name.
 */
package gallery;

/**
 * One app of the maker's app list.
 */
public class GalleryItem {
    private final String title;
    private final String imageUrl;
    private final String packageName;

    public GalleryItem(String title, String imageUrl, String packageName) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
