/*
 * Lists PIP making styles as icon rows with a border on the selected row, loading each icon with
 * Glide from either a path string or a drawable id. A tap does not change the selection itself: it
 * reports the tapped position and the current selectedPos to the PIPStyleMakingClickListener. The
 * selection moves only when setSelectedPos, setSelectedFirstPos or setMakingPos is called.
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
import com.bravonex.pipcamera.listener.PIPStyleMakingClickListener;
import com.bravonex.pipcamera.model.PathModel;

import java.util.ArrayList;

public class PIPMakingStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<PathModel> arrIcon = new ArrayList<>();
    private PIPStyleMakingClickListener filterItemClickListener;
    /**
     * Index of the row drawn with the border. onBindViewHolder compares each position to it, so
     * any change must be followed by notifyItemChanged on the old and new rows.
     */
    public int selectedPos = 0;

    private int rotateImage;

    public PIPMakingStyleAdapter(Context context, ArrayList<PathModel> arrIcon, PIPStyleMakingClickListener filterItemClickListener) {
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
        // whose id comes from getPathInt; any other string is loaded as a path or URL.
        if (!arrIcon.get(position).getPathString().equalsIgnoreCase("offLine")) {
            String path = arrIcon.get(position).getPathString();
            Glide.with(context).asBitmap().load(path).into(commonHolder.ivImage);

        } else {
            int drawableId = arrIcon.get(position).getPathInt();
            Glide.with(context).asBitmap().load(drawableId).into(commonHolder.ivImage);
        }
    }

    public void setSelectedFirstPos() {
        int prevPos = selectedPos;
        selectedPos = 0;
        notifyItemChanged(prevPos);
        notifyItemChanged(selectedPos);
    }

    /**
     * Rebinds only the old and new rows, e.g. moving from 3 to 5 redraws rows 3 and 5, so the
     * border leaves one and appears on the other.
     */
    public void setSelectedPos(int selectedPos) {
        int prevPos = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(prevPos);
        notifyItemChanged(this.selectedPos);
    }

    /**
     * Unlike setSelectedPos, the caller supplies the row to clear, so previousMaking must be the
     * row that held the border, or that border stays drawn.
     */
    public void setMakingPos(int previousMaking,int makingStyle) {
        this.selectedPos = makingStyle;
        notifyItemChanged(previousMaking);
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
                    filterItemClickListener.onFilterClicked(getAdapterPosition(), selectedPos);

                }
            });
        }
    }
}
