/*
 * Shows a list of share-option icons, one row per drawable resource id in the array, and passes a
 * tapped row's adapter position to the supplied MainItemClickListener. The array's length sets the
 * item count, and each bind reads the array at its position. The listener may be null, in which
 * case taps do nothing.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.listener.MainItemClickListener;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private MainItemClickListener mOptionClickListener;

    private int[] mShareOptionIcon;
    private Context mContext;

    public ShareAdapter(Context mContext, int[] mShareOptionIcon, MainItemClickListener mOptionClickListener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mOptionClickListener = mOptionClickListener;
        this.mShareOptionIcon = mShareOptionIcon;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false makes the row's layout params come from the
        // parent, while RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.row_share_option_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, which is the array length, so this
        // index stays in range.
        holder.mIvShareOptionLogo.setImageResource(mShareOptionIcon[position]);
    }

    @Override
    public int getItemCount() {
        return mShareOptionIcon.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView mIvShareOptionLogo;

        public ViewHolder(View itemView) {
            super(itemView);

            mIvShareOptionLogo = itemView.findViewById(R.id.ivShareOptionLogo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOptionClickListener != null) mOptionClickListener.onItemClick(getAdapterPosition());
        }
    }
}
