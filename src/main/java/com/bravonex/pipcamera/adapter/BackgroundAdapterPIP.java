/*
 * Lists background choices as thumbnails in a RecyclerView. Every position shows a drawable
 * resource ID from the list except position 1, which shows the bitmap given at construction. The
 * adapter tracks one selected position; a tap moves the border to the tapped row and then reports
 * the tap to the listener given in the constructor.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIP;

import java.util.ArrayList;

public class BackgroundAdapterPIP extends RecyclerView.Adapter<BackgroundAdapterPIP.ViewHolder> {
    ArrayList<Integer> backgroundList;
    Bitmap bitmapImage;
    private LayoutInflater mInflater;
    private CustomItemClickListenerPIP photoViewClickListener;
    /**
     * Index of the row whose border is visible; it starts at the first row and is public, so
     * callers can read or set it.
     */
    public int selectedPos = 0;

    public BackgroundAdapterPIP(Context context, ArrayList<Integer> backgroundList, Bitmap bitmapImage, CustomItemClickListenerPIP customItemClickListenerPIP) {
        this.mInflater = LayoutInflater.from(context);
        this.photoViewClickListener = customItemClickListenerPIP;
        this.backgroundList = backgroundList;
        this.bitmapImage = bitmapImage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this.mInflater.inflate(R.layout.row_my_background_application_man, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.selectedBorder.setVisibility(position == this.selectedPos ? View.VISIBLE : View.GONE);
        // Position 1 always shows the caller's bitmap, so its entry in backgroundList is never
        // drawn; the list still needs an element there so the count and the indexes of later rows
        // line up.
        if (position == 1) {
            viewHolder.ivMyAppIcons.setImageBitmap(this.bitmapImage);
        } else {
            viewHolder.ivMyAppIcons.setImageResource(this.backgroundList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return this.backgroundList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivMyAppIcons;
        TextView selectedBorder;

        public ViewHolder(View view) {
            super(view);
            this.ivMyAppIcons = (ImageView) view.findViewById(R.id.ivMyAppIcons);
            this.selectedBorder = (TextView) view.findViewById(R.id.selectedBorder);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the old and new rows are rebound, so the border leaves one row and appears on
            // the other; moving from 0 to 3 rebinds rows 0 and 3.
            int previous = BackgroundAdapterPIP.this.selectedPos;
            BackgroundAdapterPIP.this.selectedPos = getAdapterPosition();
            BackgroundAdapterPIP.this.notifyItemChanged(previous);
            BackgroundAdapterPIP.this.notifyItemChanged(BackgroundAdapterPIP.this.selectedPos);
            // The listener runs after the selection has moved and gets the tapped adapter
            // position.
            BackgroundAdapterPIP.this.photoViewClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
