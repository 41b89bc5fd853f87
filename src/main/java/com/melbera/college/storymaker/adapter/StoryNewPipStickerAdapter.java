/*
 * Shows the stickers of one category in a grid by loading numbered PNG files from the app's
 * assets. The category number picks both the item count, from the editor's static count table, and
 * the asset folder and file names. getView reuses rows through a tagged holder and decodes one
 * asset per bind.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;

import java.io.IOException;
import java.io.InputStream;

public class StoryNewPipStickerAdapter extends BaseAdapter {
    /**
     * Indexes StoryEditorActivity.arrStickerTotalCount and names the asset folder, so it must be a
     * valid index into that array.
     */
    int categoryPos = 0;
    private Context mContext;

    public Object getItem(int i) {
        // The item is the position itself, boxed as an Integer.
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public StoryNewPipStickerAdapter(Context context, int categoryPos) {
        this.categoryPos = categoryPos;
        this.mContext = context;
    }

    public int getCount() {
        // Category 2 with a table entry of 30 gives 30 stickers, positions 0 to 29, mapping to
        // files s2_1 to s2_30.
        return StoryEditorActivity.arrStickerTotalCount[this.categoryPos];
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        StickerViewHolder stickerViewHolder;
        if (view == null) {
            // Inflates without a parent, so the layout's root layout params are not applied.
            view = LayoutInflater.from(this.mContext).inflate(R.layout.story_item_sticker, null);
            stickerViewHolder = new StickerViewHolder();
            stickerViewHolder.ivSticker = (ImageView) view.findViewById(R.id.story_item_image_view);
            view.setTag(stickerViewHolder);
        } else {
            stickerViewHolder = (StickerViewHolder) view.getTag();
        }
        // A missing asset is ignored and leaves the ImageView unchanged.
        // Asset file numbers start at 1. Category 2, position 0 loads
        // "images/sticker/s2/s2_1.png".
        try (InputStream stream = this.mContext.getAssets().open("images/sticker/s" + this.categoryPos + "/s" + this.categoryPos + "_" + (position + 1) + ".png")) {
            // try-with-resources closes the asset stream after decoding, whether or not decoding
            // succeeds.
            stickerViewHolder.ivSticker.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException unused) {
        }
        return view;
    }

    static class StickerViewHolder {
        ImageView ivSticker;

        StickerViewHolder() {
        }
    }
}
