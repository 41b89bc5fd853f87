/*
 * Shows the available PIP masks in a three-column grid with sticky section headers. The nested
 * mask list from MaskUtils.getMaskListForGrid is passed to NewPipFrameAdapter. The close button
 * triggers the host activity's back handling through its static NewPipActivity.newPipActivity
 * reference.
 */
package com.bravonex.pipcamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.bravonex.pipcamera.adapter.NewPipFrameAdapter;
import com.bravonex.pipcamera.model.MaskModel;
import com.bravonex.pipcamera.utils.MaskUtils;

import java.util.ArrayList;

public class HomeNewPipFrameFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced in onCreateView by the list from MaskUtils before the adapter sees it.
     */
    private ArrayList<ArrayList<MaskModel>> maskList = new ArrayList<ArrayList<MaskModel>>();
    private RecyclerView mRecycler;
    private StickyHeaderGridLayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_pip_frame, container, false);

        rootView.findViewById(R.id.close_new_pip_activity).setOnClickListener(this);

        mRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        // 3 is the span count, giving three columns per row.
        mLayoutManager = new StickyHeaderGridLayoutManager(3);
        // Lets each header overlap its section's content by the header shadow's size.
        mLayoutManager.setHeaderBottomOverlapMargin(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
        maskList = MaskUtils.getMaskListForGrid();

        mRecycler.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip a full relayout for them.
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(new NewPipFrameAdapter(getActivity(), maskList));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_new_pip_activity:
                NewPipActivity.newPipActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
