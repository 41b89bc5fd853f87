// Stand-in for the StickyHeaderGrid library's layout manager (com.codewaves.stickyheadergrid): a
// real GridLayoutManager on which a StickyHeaderGridAdapter's headers span the whole row. Headers
// scroll with their items (they do not stick).
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private RecyclerView.Adapter adapter;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean header = adapter != null && adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER;
                return header ? getSpanCount() : 1;
            }
        });
    }

    /** How far a stuck header's shadow may overlap the items under it: headers don't stick here. */
    public void setHeaderBottomOverlapMargin(int margin) {
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? newAdapter : null;
    }
}
