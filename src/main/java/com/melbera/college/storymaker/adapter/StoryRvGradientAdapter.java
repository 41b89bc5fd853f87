/*
 * Shows a row of gradient swatches, one per entry of the gradients array, where each entry is
 * split on spaces into color tokens and drawn by AppUtil.generateViewGradient with the adapter's
 * gradient type and linear direction. Tapping a swatch sends the tokens to the hosting
 * StoryEditorActivity, as a new background when isBackground is true and as the selected text
 * entity's gradient otherwise. refreshList switches that target and re-reads the lock state before
 * redrawing every row. The context passed in must be a StoryEditorActivity, because the click
 * handler casts it.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.ItemClickListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.utils.AppUtil;

import java.util.ArrayList;

public class StoryRvGradientAdapter extends
        RecyclerView.Adapter<StoryRvGradientAdapter.ViewHolderCollagePattern> {
    /**
     * Scratch array shared by binding and clicks, overwritten each time, so it only holds the most
     * recently bound or clicked entry.
     */
    public String[] gradient;
    public String[] gradients;
    public Context mContext;
    public boolean isBackground;
    private String gradientType;
    private String linearDirection;
    private int[] colors = new int[0];
    private ArrayList<String> lockedNumbers = new ArrayList<String>();
    private SharedPreferences prefs;
    private boolean isLocked;
    private int screenWidth;

    public StoryRvGradientAdapter(Context context, String[] gradients, String gradientType, String linearDirection, boolean isBackground, int screenWidth) {
        this.mContext = context;
        this.gradients = gradients;
        this.gradientType = gradientType;
        this.linearDirection = linearDirection;
        this.isBackground = isBackground;
        this.screenWidth = screenWidth;
        // Lock state and locked numbers come from the private "prefs" file; refreshList re-reads
        // isLocked but not lockedNumbers.
        prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        isLocked = AppUtil.isLocked(prefs, "gradientsAddTime");
        lockedNumbers.addAll(AppUtil.getLockedNumbers(prefs));
    }

    @Override
    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderCollagePattern(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_item_colors_rect, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderCollagePattern holder, final int position) {

        gradient = new String[0];
        gradient = gradients[position].split(" ");
        // A freshly inflated view has not been laid out yet, so getWidth and getHeight return 0
        // here on first bind and the gradient is built with those sizes.
        holder.vGradient.setBackgroundDrawable(AppUtil.generateViewGradient(gradient, gradientType, linearDirection, holder.vGradient.getWidth(), holder.vGradient.getHeight()));
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                gradient = new String[0];
                // pos is the holder's layout position at tap time, so the entry read is the one
                // currently shown there, which can differ from the position bound earlier.
                gradient = AppUtil.strTOStrArray(gradients[pos], " ");
                if (isBackground) {
                    ((StoryEditorActivity) mContext).changeBackground(null, gradient, null);
                } else {
                    ((StoryEditorActivity) mContext).changeTextEntityGradient(gradient);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of throwing.
        return gradients != null ? gradients.length : 0;
    }

    public void refreshList(boolean isBackground) {
        this.isBackground = isBackground;
        this.isLocked = AppUtil.isLocked(prefs, "gradientsAddTime");
        notifyDataSetChanged();
    }

    /**
     * Taps on the whole item are forwarded to the listener that onBindViewHolder sets for each
     * bind.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        View vGradient;

        ImageView ivLocked;

        ItemClickListener itemClickListener;

        public ViewHolderCollagePattern(View itemView) {
            super(itemView);
            vGradient = itemView.findViewById(R.id.v_color);

            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The layout position is the position as the user currently sees it, even while
            // adapter updates are pending.
            itemClickListener.onClick(v, getLayoutPosition(), false);
        }
    }
}
