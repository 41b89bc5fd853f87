/*
 * Feeds a list view with one row per album model, showing its title, its image count in
 * parentheses and a cover image loaded by the shared ImageLoader from a local file path. The list
 * can be swapped through setAlbumList, and row views are inflated once and then reused through a
 * holder kept in each view's tag.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.melbera.college.storymaker.model.AdbumModel;

import java.util.List;

public class AdapterGalleryAlbum extends BaseAdapter {
    private List<AdbumModel> albumList;
    private Context context;

    /**
     * Holds the three child views of a row so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView item_count;
        ImageView item_image_view;
        TextView item_title;

        ViewHolder() {
        }
    }

    public AdbumModel getItem(int position) {
        return getAlbumItem(position);
    }

    public AdapterGalleryAlbum(Context context, List<AdbumModel> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    /**
     * Only replaces the reference; rows already on screen keep their old content until the caller
     * tells the adapter its data changed.
     */
    public void setAlbumList(List<AdbumModel> albumList) {
        this.albumList = albumList;
    }

    public int getCount() {
        // A list that was never set counts as empty, so an adapter built with null shows no rows.
        if (this.albumList == null || this.albumList.isEmpty()) {
            return 0;
        }
        return this.albumList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Any lookup failure, such as an index past the end or a null list, is logged and returned as
     * null, so callers of getItem must check for null.
     */
    public AdbumModel getAlbumItem(int position) {
        try {
            return this.albumList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // With no view to reuse, a fresh layout is inflated and its holder stored as the view's
        // tag; otherwise the holder stored earlier is read back.
        if (convertView == null) {
            LayoutInflater gInflater = LayoutInflater.from(this.context);
            viewHolder = new ViewHolder();
            convertView = gInflater.inflate(R.layout.item_gallery_album, null);
            viewHolder.item_image_view = (ImageView) convertView.findViewById(R.id.item_image_view);
            viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.item_count = (TextView) convertView.findViewById(R.id.item_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AdbumModel adbumModel = this.albumList.get(position);
        viewHolder.item_title.setText(adbumModel.title);
        // A count of 12 is shown as (12).
        viewHolder.item_count.setText("(" + adbumModel.imgCount + ")");
        // With no cover path the image is cleared, so a reused row does not keep another album's
        // cover.
        if (adbumModel.imgUri == null) {
            viewHolder.item_image_view.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage(Uri.parse("file://" + adbumModel.imgUri).toString(), viewHolder.item_image_view, NewPipActivity.displayImgOptions);
        }
        return convertView;
    }
}
