/*
 * Shows a list of photo albums, each row with a title, an image count in brackets and a cover
 * thumbnail. The list is held by reference and can be swapped with setAlbumList. getCount and
 * getAlbumItem handle a missing list or a bad index without throwing. getView reuses recycled rows
 * through a tag-stored ViewHolder and hands cover loading to the shared ImageLoader with the
 * editor's display options.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.model.AdbumModel;

import java.util.List;

public class StoryAdapterGalleryAlbum extends BaseAdapter {
    private Context context;
    private List<AdbumModel> albumList;

    /**
     * Narrows the return type to AdbumModel and goes through getAlbumItem, so an out-of-range
     * index gives null instead of throwing.
     */
    public AdbumModel getItem(int i) {
        return getAlbumItem(i);
    }

    /**
     * Caches the three child views of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView item_count;
        TextView item_title;
        ImageView story_item_image_view;

        ViewHolder() {
        }
    }

    /**
     * Replaces the list reference only; the adapter does not notify itself, so the caller must
     * trigger a refresh.
     */
    public void setAlbumList(List<AdbumModel> list) {
        this.albumList = list;
    }

    public StoryAdapterGalleryAlbum(Context context, List<AdbumModel> list) {
        this.context = context;
        this.albumList = list;
    }

    public int getCount() {
        // Both a null list and an empty list give 0 rows.
        if (this.albumList == null || this.albumList.isEmpty()) {
            return 0;
        }
        return this.albumList.size();
    }

    /**
     * Catches any exception, such as a bad index or a null list, prints it and returns null.
     */
    public AdbumModel getAlbumItem(int i) {
        try {
            return this.albumList.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.story_item_gallery_album, null);
            viewHolder = new ViewHolder();
            viewHolder.story_item_image_view = (ImageView) view.findViewById(R.id.story_item_image_view);
            viewHolder.item_title = (TextView) view.findViewById(R.id.item_title);
            viewHolder.item_count = (TextView) view.findViewById(R.id.item_count);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Reads the list directly rather than through getAlbumItem, so a bad position here is not
        // caught.
        AdbumModel adbumModel = this.albumList.get(position);
        viewHolder.item_title.setText(adbumModel.title);
        // An album with 12 images shows "(12)".
        viewHolder.item_count.setText("(" + adbumModel.imgCount + ")");
        // Clearing the drawable stops a recycled row from keeping the previous album's cover.
        if (adbumModel.imgUri == null) {
            viewHolder.story_item_image_view.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage(Uri.parse("file://" + adbumModel.imgUri).toString(), viewHolder.story_item_image_view, StoryEditorActivity.displayImgOptions);
        }
        return view;
    }

    /**
     * The row position doubles as its id, so ids are not stable if the list changes.
     */
    public long getItemId(int i) {
        return i;
    }
}
