/*
 * Shows the images whose URIs the owning GalleryFragment keeps in its uriList. The adapter reads
 * that list directly on each call rather than keeping a copy, so the count follows the fragment's
 * list whenever the view refreshes. Each cell loads its image through the shared ImageLoader and
 * shows a progress wheel over it. The wheel spins while loading, fills as bytes arrive, and hides
 * when the load succeeds or fails.
 */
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

public class GalleryAdapter extends BaseAdapter {
    final GalleryFragment galleryFragment;
    private LayoutInflater layoutInflater;

    /**
     * Returns no item objects; the URI for a position is held in the fragment's uriList.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public GalleryAdapter(GalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
        // The inflater comes from the fragment's activity, so the adapter has to be built while
        // the fragment has one.
        this.layoutInflater = LayoutInflater.from(galleryFragment.getActivity());
    }

    public int getCount() {
        // A null list counts as zero cells.
        return this.galleryFragment.uriList == null ? 0 : this.galleryFragment.uriList.size();
    }


    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent without attaching lets the layout's own size parameters apply to
            // the cell.
            convertView = this.layoutInflater.inflate(R.layout.item_gallery, viewGroup, false);
            viewHolder = new ItemViewHolder();
            viewHolder.ivPreview = (ImageView) convertView.findViewById(R.id.item_image_view);
            viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.item_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // The wheel is reset and shown before the load starts, so a reused cell does not keep the
        // finished or hidden state left from its previous image.
        viewHolder.progressWheel.setProgress(0.0f);
        viewHolder.progressWheel.spin();
        viewHolder.progressWheel.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(this.galleryFragment.uriList.get(position).toString(), viewHolder.ivPreview, NewPipActivity.displayImgOptions, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                viewHolder.progressWheel.setProgress(0.0f);
                viewHolder.progressWheel.spin();
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
            }

            // Failure and success both stop and hide the wheel; the two cases differ only in what
            // the image view ends up showing.
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.progressWheel.stopSpinning();
                viewHolder.progressWheel.setVisibility(View.GONE);
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                viewHolder.progressWheel.stopSpinning();
                viewHolder.progressWheel.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The wheel takes a fraction: 512 of 2048 bytes gives 0.25.
                viewHolder.progressWheel.setProgress(current / (float) total);
            }
        });
        return convertView;
    }

    /**
     * Holds the preview image and progress wheel of a cell so reuse skips the lookups.
     */
    class ItemViewHolder {
        ImageView ivPreview;
        ProgressWheel progressWheel;

        ItemViewHolder() {
        }
    }
}
