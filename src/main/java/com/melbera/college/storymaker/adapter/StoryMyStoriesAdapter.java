/*
 * Shows the user's saved creations as a RecyclerView list of preview images loaded from content
 * URIs. Glide loads each URI into the row's preview, with the same placeholder drawable while
 * loading and on error. A row click passes the adapter position to the StoryPositionClickListener,
 * which maps it back to the list.
 */
package com.melbera.college.storymaker.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.StoryPositionClickListener;

import java.util.ArrayList;

public class StoryMyStoriesAdapter extends RecyclerView.Adapter<StoryMyStoriesAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<Uri> creationList;
    private StoryPositionClickListener listener;

    /**
     * Keeps the list by reference; changes to it need a notify call by the owner to show.
     */
    public StoryMyStoriesAdapter(Activity activity, ArrayList<Uri> arrayList, StoryPositionClickListener storyPositionClickListener) {
        this.mActivity = activity;
        this.creationList = arrayList;
        this.listener = storyPositionClickListener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent but attachToRoot false, so RecyclerView can add the row itself.
        return new ViewHolder(LayoutInflater.from(this.mActivity).inflate(R.layout.story_row_my_stories, viewGroup, false));
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Caches both source and resized images on disk (DiskCacheStrategy.ALL) for each creation
        // URI.
        Glide.with(this.mActivity).load(this.creationList.get(position)).apply(new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.ivFramePreview);
    }

    public int getItemCount() {
        return this.creationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFramePreview;

        public ViewHolder(View view) {
            super(view);
            this.ivFramePreview = (ImageView) view.findViewById(R.id.ivFramePreview);
            // getAdapterPosition reflects the position at click time, which can be NO_POSITION
            // (-1) during a pending layout change.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StoryMyStoriesAdapter.this.listener.onItemClick(ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
