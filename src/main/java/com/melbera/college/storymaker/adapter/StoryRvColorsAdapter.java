/*
 * Shows a row of single-color swatches from an array of color strings. Tapping one sends that
 * color to the editor activity, either as the new background or as the color of the current text
 * entity, chosen by isBackground. The holder forwards clicks with its layout position to a
 * listener that each bind replaces.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.ItemClickListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;

public class StoryRvColorsAdapter extends RecyclerView.Adapter<StoryRvColorsAdapter.ViewHolderCollagePattern> {
    /**
     * Each entry must be a string Color.parseColor accepts, such as "#FF0000"; any other value
     * throws IllegalArgumentException at bind time.
     */
    public String[] colors;
    /**
     * Chooses the click target: true changes the background, false changes the text entity color.
     */
    public boolean isBackground = false;

    public Context mContext;
    private int screenWidth;

    public StoryRvColorsAdapter(Context context, String[] colors, boolean isBackground, int screenWidth) {
        this.mContext = context;
        this.colors = colors;
        this.isBackground = isBackground;
        this.screenWidth = screenWidth;
    }

    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolderCollagePattern(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.story_item_colors_rect, viewGroup, false));
    }

    public void onBindViewHolder(final ViewHolderCollagePattern viewHolderCollagePattern, final int position) {
        // The string is parsed on every bind, so a bad entry fails only when its row is shown.
        viewHolderCollagePattern.vColor.setBackgroundColor(Color.parseColor(this.colors[position]));
        // A new listener is set on each bind, so a recycled holder always calls into this
        // adapter's current colors array.
        viewHolderCollagePattern.setItemClickListener(new ItemClickListener() {
            // Here pos is the layout position sent by the holder at click time, not the position
            // bound above.
            public void onClick(View view, int pos, boolean isLongClick) {
                // mContext is cast to StoryEditorActivity, so this adapter works only when built
                // with that activity.
                if (StoryRvColorsAdapter.this.isBackground) {
                    ((StoryEditorActivity) StoryRvColorsAdapter.this.mContext).changeBackground(StoryRvColorsAdapter.this.colors[pos], null, null);
                } else {
                    ((StoryEditorActivity) StoryRvColorsAdapter.this.mContext).changeTextEntityColor(StoryRvColorsAdapter.this.colors[pos]);
                }
            }
        });
    }

    public int getItemCount() {
        // A null colors array shows no swatches.
        if (this.colors == null) {
            return 0;
        }
        return this.colors.length;
    }

    /**
     * Also acts as its own click listener and passes each tap on with the current layout position.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;
        View vColor;

        public void onClick(View view) {
            // itemClickListener is set in onBindViewHolder, which runs before a row can be shown
            // and tapped.
            this.itemClickListener.onClick(view, getLayoutPosition(), false);
        }

        public ViewHolderCollagePattern(View view) {
            super(view);
            this.vColor = view.findViewById(R.id.v_color);
            view.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
