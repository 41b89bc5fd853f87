/*
 * Lists photo filter previews, each a ThumbnailItem with a bitmap and a name, and marks one row as
 * selected with a border. A tap moves the selection and passes that row's filter to the
 * FilterItemClickListener. setSelectedFirstPos lets the caller put the mark back on the first row.
 * Every thumbnail is rotated by the same angle given at construction.
 */
package com.bravonex.pipcamera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.FilterItemClickListener;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class FiltersBackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThumbnailItem> filterModelList;
    private FilterItemClickListener filterItemClickListener;

    /**
     * Angle in degrees applied to the image view of every row.
     */
    private int rotateImage;
    public int selectedPos = 0;

    public FiltersBackgroundAdapter(List<ThumbnailItem> filterModelList,int rotationThumb, FilterItemClickListener filterItemClickListener) {
        this.filterModelList = filterModelList;
        this.filterItemClickListener = filterItemClickListener;
        this.rotateImage = rotationThumb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item_row, parent, false);
        return new CommonHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CommonHolder.
        CommonHolder cHolder = (CommonHolder) holder;
        final ThumbnailItem filterModel = filterModelList.get(position);
        cHolder.mSelectedBorder.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
        // Rotation is set on every bind, so each holder gets it, new or reused.
        cHolder.mivImage.setRotation(rotateImage);
        cHolder.mivImage.setImageBitmap(filterModel.image);
        cHolder.mTvFilterName.setText(filterModel.filterName);
    }

    /**
     * Moves the selection back to row 0 and rebinds only the old and new rows, for example rows 4
     * and 0; if row 0 was already selected, it is simply rebound twice.
     */
    public void setSelectedFirstPos(){
         int previous = selectedPos;
         selectedPos = 0;
        notifyItemChanged(previous);
        notifyItemChanged(selectedPos);
    }

    @Override
    public int getItemCount() {
        return filterModelList.size();
    }

    class CommonHolder extends RecyclerView.ViewHolder {
        AppCompatImageView mivImage;
        TextView mTvFilterName,mSelectedBorder;

        CommonHolder(View itemView) {
            super(itemView);
            mivImage =  itemView.findViewById(R.id.img_filter);
            mTvFilterName =  itemView.findViewById(R.id.tv_filter);
            mSelectedBorder =  itemView.findViewById(R.id.selectedBorder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection moves before the listener runs, and the filter reported is the
                    // one at the tapped position.
                    int previous = selectedPos;
                    selectedPos = getAdapterPosition();
                    notifyItemChanged(previous);
                    notifyItemChanged(selectedPos);
                    filterItemClickListener.onFilterClicked(filterModelList.get(getAdapterPosition()).filter);

                }
            });
        }
    }
}
