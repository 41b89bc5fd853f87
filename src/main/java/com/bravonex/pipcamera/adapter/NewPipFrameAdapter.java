/*
 * Shows PIP frame masks in a sticky-header grid, with one section per inner list of maskList and
 * one item per MaskModel. Thumbnails come either from the network through Glide or from assets
 * through Universal Image Loader, chosen by the URL string. A tap applies the mask at once through
 * the static NewPipActivity.newPipActivity instance when its foreground file is already on
 * external storage. Otherwise it first runs SupportedClass.DownloadAudioFileFromURL and applies
 * the mask after a successful download. That static instance must be set before any tap, since
 * both paths dereference it.
 */
package com.bravonex.pipcamera.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.melbera.college.storymaker.custom.StorySquareImageView;
import com.bravonex.pipcamera.model.MaskModel;
import com.bravonex.pipcamera.support.SupportedClass;

import java.io.File;
import java.util.ArrayList;

public class NewPipFrameAdapter extends StickyHeaderGridAdapter {

    Activity mActivity;
    /**
     * The outer index is the section and the inner index is the item within it. The list is shared
     * with the caller, not copied.
     */
    ArrayList<ArrayList<MaskModel>> maskList;

    public NewPipFrameAdapter(Activity mActivity, ArrayList<ArrayList<MaskModel>> maskList) {
        this.mActivity = mActivity;
        this.maskList = maskList;
    }

    @Override
    public int getSectionCount() {
        return maskList.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return maskList.get(section).size(); // Number of items in each section
    }

    @Override
    public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_pip_frame_list_header, parent, false);
        return new MyHeaderViewHolder(view);
    }

    @Override
    public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_pip_frame_list_item, parent, false);
        return new MyItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder viewholder, int section) {
        ((MyHeaderViewHolder) viewholder).labelView.setText(section == 0 ? "Magazine Pip" : section + " Pic pip");
    }

    @Override
    public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder holder, final int sectPos, int itemPos) {
        final MyItemViewHolder itemHolder = (MyItemViewHolder) holder;

        final MaskModel maskModel = maskList.get(sectPos).get(itemPos);

        String thumbUrl = maskModel.getMaskThumbnailUrl();

        if (thumbUrl.startsWith("http")) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_image_not_edited)
                    .error(R.drawable.ic_image_not_edited)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mActivity).load(thumbUrl).apply(options).into(itemHolder.ivFramePreview);
        } else {
            ImageLoader.getInstance().displayImage(Uri.parse("assets://" + maskModel.getMaskThumbnailUrl()).toString(), itemHolder.ivFramePreview);
        }

        itemHolder.ivFramePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section and item are recomputed from the holder's current adapter position
                // instead of using sectPos and itemPos from bind time. This way a tap after the
                // list changes still resolves to the mask the row now shows.
                int sectionPost = getAdapterPositionSection(holder.getAdapterPosition());
                int itemPost = getItemSectionOffset(sectionPost, holder.getAdapterPosition());
                if (maskList != null && maskList.get(sectionPost) != null && maskList.get(sectionPost).get(itemPost) != null) {
                    MaskModel maskModel = maskList.get(sectionPost).get(itemPost);
                    if (maskModel != null) {
                        File myDir = new File(Environment.getExternalStorageDirectory().toString() + mActivity.getString(R.string.app_folder_collage_mask));  // your App folder name in sd card
                        // The expected file name joins the category and mask positions, e.g.
                        // category 3 and mask 5 give "3_5_fg.png" in the app_folder_collage_mask
                        // folder.
                        File bgImgFile = new File(myDir, maskModel.getMaskCatPos() + "_" + maskModel.getMaskPos() + "_fg.png");
                        if (bgImgFile.exists()) {
                            NewPipActivity.newPipActivity.initSelectedPipFrame(maskModel);
                        } else {
                            // File not exist download it
                            new SupportedClass.DownloadAudioFileFromURL(mActivity, maskModel.getMaskCatPos(), maskModel.getMaskPos(), new SupportedClass.DownloadReturnResponse() {
                                @Override
                                public void onResult(boolean isDownloaded) {
                                    if (isDownloaded) {
                                        NewPipActivity.newPipActivity.initSelectedPipFrame(maskModel);
                                        Toast.makeText(mActivity, "Download Success", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, "Sorry, Something wen't wrong, Please try again...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).execute();
                        }
                    }
                }
            }
        });
    }

    public static class MyHeaderViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView labelView;

        MyHeaderViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.label);
        }

    }

    public class MyItemViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        StorySquareImageView ivFramePreview;

        MyItemViewHolder(View itemView) {
            super(itemView);
            ivFramePreview = itemView.findViewById(R.id.ivFramePreview);
        }

    }
}
