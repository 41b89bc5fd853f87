/*
 * Shows a row of color groups, each drawn as three side-by-side swatches from the first three
 * strings of a group. Tapping a group asks the editor activity to show the detail menu for that
 * group's position. The holder forwards clicks with its layout position to a listener that each
 * bind replaces.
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

import java.util.ArrayList;

public class StoryRvColorsMenuAdapter extends RecyclerView.Adapter<StoryRvColorsMenuAdapter.ViewHolderCollagePattern> {
    /**
     * Each entry is a group of color strings; it needs at least three entries, since indices 0 to
     * 2 are read.
     */
    private ArrayList<String[]> colorsGroup;
    public boolean isBackground = false;

    public Context mContext;
    /**
     * Stored by the constructor; nothing shown reads it.
     */
    private int screenWidth;

    public StoryRvColorsMenuAdapter(Context context, ArrayList<String[]> colorsGroup, boolean isBackground, int screenWidth) {
        this.mContext = context;
        this.colorsGroup = colorsGroup;
        this.isBackground = isBackground;
        this.screenWidth = screenWidth;
    }

    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolderCollagePattern(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.story_item_colors_rect_menu, viewGroup, false));
    }

    public void onBindViewHolder(final ViewHolderCollagePattern viewHolderCollagePattern, final int position) {
        // For a group {"#111111", "#222222", "#333333", ...} the swatches show the first three,
        // and any further entries are ignored.
        String[] colors = this.colorsGroup.get(position);
        // Index 2 goes to vColor3 and index 0 to vColor1, so the swatches follow the array order
        // from vColor1 to vColor3.
        viewHolderCollagePattern.vColor3.setBackgroundColor(Color.parseColor(colors[2]));
        viewHolderCollagePattern.vColor2.setBackgroundColor(Color.parseColor(colors[1]));
        viewHolderCollagePattern.vColor1.setBackgroundColor(Color.parseColor(colors[0]));
        viewHolderCollagePattern.setItemClickListener(new ItemClickListener() {
            // pos is the holder's layout position, passed as the group index to
            // showColorDetailMenu; mContext must be a StoryEditorActivity.
            public void onClick(View view, int pos, boolean isLongClick) {
                ((StoryEditorActivity) StoryRvColorsMenuAdapter.this.mContext).showColorDetailMenu(pos);
            }
        });
    }

    public int getItemCount() {
        // A null group list shows no rows.
        if (this.colorsGroup == null) {
            return 0;
        }
        return this.colorsGroup.size();
    }

    /**
     * Holds the three swatch views of one group and sends row taps to the listener set at bind
     * time.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;
        View vColor1;
        View vColor2;
        View vColor3;

        /**
         * Passes the layout position at tap time rather than the position bound earlier.
         */
        public void onClick(View view) {
            this.itemClickListener.onClick(view, getLayoutPosition(), false);
        }

        public ViewHolderCollagePattern(View view) {
            super(view);
            this.vColor1 = view.findViewById(R.id.v_color1);
            this.vColor2 = view.findViewById(R.id.v_color2);
            this.vColor3 = view.findViewById(R.id.v_color3);
            view.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
