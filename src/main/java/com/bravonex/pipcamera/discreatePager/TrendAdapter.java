/*
 * Shows one image per TrendingModel in a RecyclerView, each inflated from item_trending_card.
 * Tapping the card's container smooth-scrolls the attached RecyclerView to that item. Tapping the
 * image passes the view, its position and that item's PIP type to the click listener. The
 * RecyclerView reference is captured in onAttachedToRecyclerView, so container clicks rely on the
 * adapter being attached first.
 */
package com.bravonex.pipcamera.discreatePager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIPTrending;

import java.util.List;

public class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.ViewHolder> {
    /**
     * Overwritten on every bind, so it holds whichever item was bound last; the image click uses
     * it only when the holder's position is outside the list.
     */
    TrendingModel trendingModel;

    private List<TrendingModel> data;
    CustomItemClickListenerPIPTrending listener;

    private RecyclerView parentRecycler;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        // Kept so the container click handler can scroll the list that owns this adapter.
        parentRecycler = recyclerView;
    }

    public TrendAdapter(List<TrendingModel> data, CustomItemClickListenerPIPTrending recyclerViewItemClickListener) {
        super();
        this.data = data;
        this.listener = recyclerViewItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public ViewHolder(View itemView) {

            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.city_image);

            View container = itemView.findViewById(R.id.container);
            container.setOnClickListener(this);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // not laid out, which the range check below turns into the fallback.
                    int position = getLayoutPosition();
                    // use the clicked item's model, not the last one bound
                    TrendingModel clicked = (position >= 0 && position < data.size()) ? data.get(position) : trendingModel;
                    String pipType = clicked.getPIPType();

                    listener.onItemClick(view, position, pipType);
                }
            });
        }


        @Override
        public void onClick(View view) {
            // Scrolls so the tapped card is brought into view; it does not notify the listener.
            parentRecycler.smoothScrollToPosition(getLayoutPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending_card, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Updates the shared field as well as the holder, which is what the image click's fallback
        // reads.
        trendingModel = data.get(position);

        viewHolder.imageView.setImageResource(trendingModel.getImageIcon());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
