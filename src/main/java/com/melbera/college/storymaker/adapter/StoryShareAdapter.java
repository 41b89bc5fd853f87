/*
 * Lists share options as icons taken from an array of drawable resource ids, one row per entry. A
 * tap reports only the row's adapter position to the StoryMainItemClickListener, so the caller
 * must map positions back to options in the same order as the array it passed in.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.StoryMainItemClickListener;

public class StoryShareAdapter extends RecyclerView.Adapter<StoryShareAdapter.ViewHolder> {
    private int[] mShareOptionIcon;
    private StoryMainItemClickListener mOptionClickListener;
    private LayoutInflater mInflater;
    private Context mContext;

    public StoryShareAdapter(Context context,int[] iconShare, StoryMainItemClickListener clickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mOptionClickListener = clickListener;

        this.mShareOptionIcon=iconShare;
    }

    @Override
    public StoryShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.story_row_share_option_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(StoryShareAdapter.ViewHolder holder, int position) {
        // Each entry must be a drawable resource id; the position indexes the array directly.
        holder.mIvShareOptionLogo.setImageResource(mShareOptionIcon[position]);

    }

    @Override
    public int getItemCount() {
        // The icon array must be non-null, because its length is read without a check.
        return mShareOptionIcon.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView mIvShareOptionLogo;


        public ViewHolder(View v) {
            super(v);
            mIvShareOptionLogo = v.findViewById(R.id.ivShareOptionLogo);




            // The click listener sits on the whole row, not just the icon.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOptionClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed, and that value is passed on unchanged.
                mOptionClickListener.onItemClick(ViewHolder.this.getAdapterPosition());
            }
        }
    }
}
