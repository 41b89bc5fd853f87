/*
 * Shows the images of one album in a grid and hands a tapped image to the host activity.
 * newInstance stores the mode flag, the album and its title; onCreate then loads the album's image
 * Uris into the public uriList. The grid adapter receives this fragment itself. A tap either sends
 * the Uri for blurring as a background or asks the activity to animate the picked photo from the
 * thumbnail's size and screen position. Back and OK also call the static
 * NewPipActivity.newPipActivity.
 */
package com.bravonex.pipcamera.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.bravonex.pipcamera.adapter.GalleryAdapter;
import com.melbera.college.storymaker.model.AdbumModel;
import com.melbera.college.storymaker.utils.FileUtils;

import java.util.List;

public class GalleryFragment extends Fragment implements View.OnClickListener {
    private boolean isFromBG = false;

    GridView gridView;
    AdbumModel adbumModel;
    private String albumName;

    /**
     * Filled once in onCreate; the click handler checks it for null or empty before use.
     */
    public List<Uri> uriList;

    public static final GalleryFragment newInstance(boolean isFromBG, AdbumModel adbumModel, String albumName)
    {
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setIsFromBG(isFromBG);
        galleryFragment.adbumModel = adbumModel;
        galleryFragment.albumName = albumName;
        return galleryFragment;
    }
    private void setIsFromBG (boolean isFromBG) {
        this.isFromBG = isFromBG;
    }

    /**
     * Read by the grid's click listener to choose between background and photo selection.
     */
    public boolean isFromBG() {
        return isFromBG;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs adbumModel, which only newInstance sets, so the fragment must be created through
        // it.
        uriList = FileUtils.getInstance().getFileUriListAlbum(getActivity(), adbumModel);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView)rootView.findViewById(R.id.gallery_grid);
        gridView.setAdapter(new GalleryAdapter(this));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isFromBG()) {
                    // Only null and empty lists are rejected; the position itself is not
                    // range-checked.
                    if ((uriList != null) && (uriList.size() > 0)) {
                        NewPipActivity.newPipActivity.BlurImageWith(uriList.get(position), null);
                    }
                } else {
                    // Receives the thumbnail's x and y in screen coordinates.
                    int []location = new int[2];
                    view.findViewById(R.id.item_image_view).getLocationOnScreen(location);
                    // The array is width, height less 30 px, x, y; a 200×200 thumbnail at (40,
                    // 300) gives {200, 170, 40, 300}.
                    if ((uriList != null) && (uriList.size() > 0))
                        NewPipActivity.newPipActivity.AnimateSelectedPic(uriList.get(position), new int[] {
                                view.findViewById(R.id.item_image_view).getWidth(),
                                view.findViewById(R.id.item_image_view).getHeight() - 30,
                                location[0],
                                location[1]
                        });
                }
            }
        });
        ((TextView)rootView.findViewById(R.id.gallery_top_text_view)).setText(albumName);

        rootView.findViewById(R.id.gallery_button_back).setOnClickListener(this);
        rootView.findViewById(R.id.gallery_button_ok).setOnClickListener(this);

        // Both branches hide the bottom area; background mode also hides OK, so a background is
        // chosen by tapping alone.
        if (isFromBG == true) {
            rootView.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
            rootView.findViewById(R.id.gallery_button_ok).setVisibility(View.GONE);
        } else
            rootView.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.gallery_button_back:
                // Back uses the activity's normal back handling in both modes.
                NewPipActivity.newPipActivity.onBackPressed();
                break;
            case R.id.gallery_button_ok:
                NewPipActivity.newPipActivity.gallerySelectionDone();
                break;
            default:
                break;
        }
    }
}
