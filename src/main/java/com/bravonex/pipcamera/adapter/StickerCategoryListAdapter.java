/*
 * Binds the parent text of each category in the list into a row inflated from
 * row_sticker_category, one row per entry. Each ViewHolder listens on its own row and passes the
 * row view and its current position to the shared listener. The adapter keeps the caller's list
 * itself, not a copy, so changes to it show only after the caller notifies the adapter.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIP;
import com.bravonex.pipcamera.model.StickerItemParentModelMan;

import java.util.ArrayList;

/**
 * Row of sticker category names; a tap reports the category's position.
 */
public class StickerCategoryListAdapter extends RecyclerView.Adapter<StickerCategoryListAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<StickerItemParentModelMan> categories;
    private final CustomItemClickListenerPIP listener;

    public StickerCategoryListAdapter(Context context, ArrayList<StickerItemParentModelMan> categories, CustomItemClickListenerPIP listener) {
        // Built once from the context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        return new ViewHolder(inflater.inflate(R.layout.row_sticker_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvCategory.setText(categories.get(position).getParentText());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCategory;

        ViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            // The holder is its own click listener, set once per created view rather than on every
            // bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects moves since binding; for a row
            // already removed it is NO_POSITION (-1), passed on unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
