/*
 * Lists PIP styles as icon rows with a border on the selected row, binding them the same way as
 * PIPMakingStyleAdapter. Here a tap moves the selection itself, redrawing the old and new rows,
 * and then passes the tapped position to the PIPStyleClickListener. setSelectedPos and
 * setSelectedFirstPos move the selection from outside.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.PIPStyleClickListener;
import com.bravonex.pipcamera.model.PathModel;

import java.util.ArrayList;

public class PIPStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<PathModel> arrIcon = new ArrayList<>();
    private PIPStyleClickListener filterItemClickListener;
    public int selectedPos = 0;

    private int rotateImage;

    public PIPStyleAdapter(Context context, ArrayList<PathModel> arrIcon, PIPStyleClickListener filterItemClickListener) {
        this.context = context;
        this.filterItemClickListener = filterItemClickListener;
        this.arrIcon = arrIcon;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.pip_style_item_row, parent, false);
        return new CommonHolder(viewHome);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CommonHolder commonHolder = ((CommonHolder) holder);
        commonHolder.mSelectedBorder.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
        // The string "offLine", in any letter case, marks an icon stored as a drawable resource
        // with its id from getPathInt; any other string is loaded as a path or URL.
        if (!arrIcon.get(position).getPathString().equalsIgnoreCase("offLine")) {
            String path = arrIcon.get(position).getPathString();
            Glide.with(context).asBitmap().load(path).into(commonHolder.ivImage);

        } else {
            int drawableId = arrIcon.get(position).getPathInt();
            Glide.with(context).asBitmap().load(drawableId).into(commonHolder.ivImage);
        }
    }

    /**
     * Moves the border back to the first row, rebinding the row that had it and row 0.
     */
    public void setSelectedFirstPos() {
        int prevPos = selectedPos;
        selectedPos = 0;
        notifyItemChanged(prevPos);
        notifyItemChanged(selectedPos);
    }

    public void setSelectedPos(int selectedPos) {
        int prevPos = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(prevPos);
        notifyItemChanged(this.selectedPos);
    }

    @Override
    public int getItemCount() {
        return arrIcon.size();
    }

    class CommonHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvFilterName, mSelectedBorder;

        CommonHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.img_filter);
            tvFilterName = itemView.findViewById(R.id.tv_filter);
            mSelectedBorder = itemView.findViewById(R.id.selectedBorder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is refreshed before selectedPos changes so its border is
                    // removed, then the tapped row is refreshed to draw it. The listener is called
                    // only after the selection is already updated.
                    notifyItemChanged(selectedPos);
                    selectedPos = getAdapterPosition();
                    notifyItemChanged(selectedPos);

                    filterItemClickListener.onFilterClicked(getAdapterPosition());

                }
            });
        }
    }
}
