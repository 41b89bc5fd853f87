/*
 * Shows a grid of gallery images whose source list lives on the owning fragment in uriList, which
 * getCount and getView both read on each call. Each row shows a ProgressWheel while ImageLoader
 * fetches the image. The load callbacks restart, hide or advance the wheel, so the wheel follows
 * the image currently loading into that row.
 */
package com.melbera.college.storymaker.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.fragment.StoryGalleryFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

public class StoryGalleryAdapter extends BaseAdapter {
    /**
     * The data source is this fragment's uriList rather than a copy, so changes to it show up on
     * the next refresh.
     */
    final StoryGalleryFragment galleryFragment;
    private LayoutInflater layoutInflater;

    /**
     * Returns null for every position; the data is read from galleryFragment.uriList instead.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public StoryGalleryAdapter(StoryGalleryFragment fragment) {
        this.galleryFragment = fragment;
        // Takes the inflater from the fragment's activity, so the fragment needs an activity when
        // this adapter is built.
        this.layoutInflater = LayoutInflater.from(this.galleryFragment.getActivity());
    }

    public int getCount() {
        // A null uriList counts as empty.
        return this.galleryFragment.uriList == null ? 0 : this.galleryFragment.uriList.size();
    }

    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.story_item_gallery, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.ivPreview = (ImageView) view.findViewById(R.id.story_item_image_view);
            viewHolder.progressWheel = (ProgressWheel) view.findViewById(R.id.story_item_progress);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }
        // A recycled row may still show the last image's progress, so the wheel is reset and
        // restarted before the new load begins.
        viewHolder.progressWheel.setProgress(0.0f);
        viewHolder.progressWheel.spin();
        viewHolder.progressWheel.setVisibility(View.VISIBLE);
        // The URI is passed as a string; the listener below shows the wheel on start and hides it
        // on failure or completion.
        ImageLoader.getInstance().displayImage(this.galleryFragment.uriList.get(position).toString(), viewHolder.ivPreview, StoryEditorActivity.displayImgOptions, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View imageView) {
                viewHolder.progressWheel.setProgress(0.0f);
                viewHolder.progressWheel.spin();
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
            }

            // On failure the wheel is stopped and hidden, and the image view keeps whatever the
            // display options set for errors.
            public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                viewHolder.progressWheel.stopSpinning();
                viewHolder.progressWheel.setVisibility(View.GONE);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.progressWheel.stopSpinning();
                viewHolder.progressWheel.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            // The wheel takes a fraction: 512 of 2048 bytes gives 0.25.
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                viewHolder.progressWheel.setProgress(current / (float) total);
            }
        });
        return view;
    }

    /**
     * Holds the preview and wheel of one row, stored as the view's tag for reuse.
     */
    class ItemViewHolder {
        ImageView ivPreview;
        ProgressWheel progressWheel;

        ItemViewHolder() {
        }
    }
}
