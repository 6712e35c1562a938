/*
 * Fills a grid from the list AppStoreHelper.getAppList returns at creation, with ImageGridAdapter
 * drawing the cells; a tap opens the store page for that app's package.
 */
package wetc.mylibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import app.gallery.ImageGridAdapter;
import gallery.GalleryItem;
import volumebooster.speaker.louder.booster.pro.R;
import wetc.mylibrary.AppStoreHelper;
import wetc.mylibrary.LayoutResIds;

/**
 * Grid of the maker's other apps, as last loaded by AppStoreHelper.loadAppList.
 */
public class GiftActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.giftLayoutResId);
        GridView grid = findViewById(R.id.grid);
        final ImageGridAdapter adapter = new ImageGridAdapter(this, AppStoreHelper.getAppList(), grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // getItem returns Object, so the adapter must hold GalleryItem entries only.
            GalleryItem item = (GalleryItem) adapter.getItem(position);
            // This app's own package goes along, as LibraryUtils.openStore does.
            AppStoreHelper.openMarketLink(this, item.getPackageName(), getPackageName());
        });
    }
}
