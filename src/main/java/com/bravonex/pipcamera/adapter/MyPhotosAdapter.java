/*
 * Shows photo files from the given list as rows, loading each file into its image view with Glide
 * and passing the tapped file's absolute path to a PhotoViewClickListenerPIP. onCreateViewHolder
 * chooses the layout by view type: 1 gives the native_ad_layout_app layout in an EmptyViewHolder,
 * and any other type gives a row_my_photos photo row. getItemViewType returns 2 for each position,
 * so every row is a photo row bound by the case 2 branch.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.PhotoViewClickListenerPIP;

import java.io.File;
import java.util.ArrayList;

public class MyPhotosAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Store the context for easy access
    private Context mContext;
    /**
     * Held by reference, so items the owner adds or removes need a notify call before the rows
     * follow. onClick reads from this same list at the row's current position.
     */
    private ArrayList<File> myPhotosFileList;
    private PhotoViewClickListenerPIP photoViewClickListener;

    private LayoutInflater mInflater;

    // Pass in the photo file list into the constructor
    public MyPhotosAdapter(Context context, ArrayList<File> myDataset, PhotoViewClickListenerPIP photoClickListener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.photoViewClickListener = photoClickListener;
        this.myPhotosFileList = myDataset;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View viewHome;
        if (viewType == 1) {
            viewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout_app, parent, false);
            return new MyPhotosAdapter.EmptyViewHolder(viewHome);
        }
        else {
            viewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_photos, parent, false);
            return new MyPhotosAdapter.PhotoViewHolder(viewHome);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                break;
            case 2:
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                Glide.with(mContext).load(Uri.fromFile(myPhotosFileList.get(position))).into(photoViewHolder.ivMyPhotos);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return myPhotosFileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView ivMyPhotos;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivMyPhotos = (AppCompatImageView) itemView.findViewById(R.id.ivMyPhotos);
            itemView.setOnClickListener(PhotoViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position is read at click time, so the path matches the row's current
            // place in the list. A row with no position (a change not laid out yet) ignores the tap.
            if (photoViewClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                photoViewClickListener.onPhotoClick(myPhotosFileList.get(getAdapterPosition()).getAbsolutePath());

        }
    }


    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        View emptyView;

        EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.emptyView);
        }
    }
}
