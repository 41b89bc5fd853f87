package com.bravonex.pipcamera.adapter;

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
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.bravonex.pipcamera.fragment.GalleryFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Grid adapter that reads galleryFragment.uriList on every call rather than keeping its own copy.
 * Changes to that list appear after notifyDataSetChanged.
 */
public class GalleryAdapter extends BaseAdapter {
    final GalleryFragment galleryFragment;
    private LayoutInflater layoutInflater;

    /**
     * Always null. Callers must look up the item through uriList by position.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public GalleryAdapter(GalleryFragment galleryFragment2) {
        this.galleryFragment = galleryFragment2;
        this.layoutInflater = LayoutInflater.from(galleryFragment2.getActivity());
    }

    public int getCount() {
        // A null uriList counts as empty.
        return this.galleryFragment.uriList == null ? 0 : this.galleryFragment.uriList.size();
    }


    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        ItemViewHolder viewHolder2;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_gallery, viewGroup, false);
            viewHolder2 = new ItemViewHolder();
            viewHolder2.ivPreview = (ImageView) convertView.findViewById(R.id.item_image_view);
            viewHolder2.progressWheel = (ProgressWheel) convertView.findViewById(R.id.item_progress);
            convertView.setTag(viewHolder2);
            viewHolder = viewHolder2;
        } else {
            viewHolder2 = (ItemViewHolder) convertView.getTag();
            viewHolder = viewHolder2;
        }
        // Reused rows may still hold a hidden or partly filled wheel from an earlier image, so it
        // is reset before each load.
        viewHolder2.progressWheel.setProgress(0.0f);
        viewHolder2.progressWheel.spin();
        viewHolder2.progressWheel.setVisibility(View.VISIBLE);
        // Single holder reference shared by the anonymous listeners below.
        ItemViewHolder viewHolder3 = viewHolder;
        ImageLoader.getInstance().displayImage(this.galleryFragment.uriList.get(position).toString(), viewHolder2.ivPreview, NewPipActivity.displayImgOptions, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String str, View view) {
                viewHolder3.progressWheel.setProgress(0.0f);
                viewHolder3.progressWheel.spin();
                viewHolder3.progressWheel.setVisibility(View.VISIBLE);
            }

            public void onLoadingFailed(String str, View view, FailReason failReason) {
                // The wheel is hidden on failure as well as on success.
                viewHolder3.progressWheel.stopSpinning();
                viewHolder3.progressWheel.setVisibility(View.GONE);
            }

            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                viewHolder3.progressWheel.stopSpinning();
                viewHolder3.progressWheel.setVisibility(View.GONE);
            }
        }, (ImageLoadingProgressListener) new ImageLoadingProgressListener() {
            public void onProgressUpdate(String str, View view, int i, int i2) {
                // Converts bytes loaded into a percentage, e.g. 512 of 2048 gives 25. If i2 is 0,
                // the float division yields NaN or Infinity, which Math.round turns into 0 or
                // Integer.MAX_VALUE.
                viewHolder3.progressWheel.setProgress(Math.round((((float) i) * 100.0f) / ((float) i2)));
            }
        });
        return convertView;
    }

    class ItemViewHolder {
        ImageView ivPreview;
        ProgressWheel progressWheel;

        ItemViewHolder() {
        }
    }
}
