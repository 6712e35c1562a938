/*
 * Binds a list of GalleryItem values to grid cells, each showing a title and a thumbnail. getView
 * reuses recycled cell views through a ViewHolder stored as the view's tag, then asks the shared
 * ImageLoader for the item's bitmap. A bitmap returned at once is shown directly; otherwise a
 * placeholder is shown, and the load callback may set the image later if the cell still carries
 * the same URL. updateItems swaps the backing list and tells the grid to redraw.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gallery.GalleryItem;
import loader.ImageLoader;
import wetc.mylibrary.AppStoreHelper;
import wetc.mylibrary.DrawableResIds;
import wetc.mylibrary.IdRes;
import wetc.mylibrary.LayoutResIds;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GalleryItem> items;
    private ImageLoader imageLoader;

    public ImageGridAdapter(Context context, List<GalleryItem> items, GridView view) {
        setItems(items);
        this.inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
    }

    public void updateItems(List<GalleryItem> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public void setItems(List<GalleryItem> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept by reference, so later changes to it appear after notifyDataSetChanged.
        this.items = items == null ? new ArrayList<GalleryItem>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to an item across updateItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutResIds.giftItemLayoutResId, null);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(IdRes.thumbnail);
            holder.title = convertView.findViewById(IdRes.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The URL tag is set before loadBitmap, so any callback, even one run during that call,
        // compares against this item's URL rather than a recycled cell's old one.
        holder.thumbnail.setTag(item.getImageUrl());
        final ImageView thumb = holder.thumbnail;
        Bitmap bitmap = imageLoader.loadBitmap(AppStoreHelper.iconDir,item, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url, Bitmap bitmap) {
                // A cell reused for another item since the load began keeps that item's image.
                if (bitmap != null && url.equals(thumb.getTag()))
                    thumb.setImageBitmap(bitmap);
            }
        });
        if (bitmap == null) {
            holder.thumbnail.setImageResource(DrawableResIds.iconPlaceholderResId);
        } else {
            holder.thumbnail.setImageBitmap(bitmap);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView thumbnail;
        private TextView title;
    }
}
