/*
 * Lists the device's photo albums and opens the chosen album's grid inside the host activity. The
 * background-picking flag from newInstance decides the bottom area's visibility and what Back
 * does, and is passed on to the album grid. The adapter starts empty in onCreate and is refilled
 * from FileUtils on every resume. Navigation goes through the static
 * NewPipActivity.newPipActivity: album taps swap in a GalleryFragment and record it as
 * currentFragment. Back and OK also call that activity.
 */
package com.bravonex.pipcamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.bravonex.pipcamera.adapter.AdapterGalleryAlbum;
import com.melbera.college.storymaker.utils.FileUtils;

public class GalleryAlbumFragment extends Fragment implements View.OnClickListener {
    ListView gallery_album_list_view = null;

    AdapterGalleryAlbum adapterGalleryAlbum = null;

    // true when the gallery is opened to pick a background image
    private boolean isFromBG = false;

    /**
     * The flag is written straight to the new instance's field, not into fragment arguments.
     */
    public static final GalleryAlbumFragment newInstance (boolean isFromBG)
    {
        GalleryAlbumFragment galleryAlbumFragment = new GalleryAlbumFragment();
        galleryAlbumFragment.setIsFromBG(isFromBG);
        return galleryAlbumFragment;
    }
    private void setIsFromBG (boolean isFromBG) {
        this.isFromBG = isFromBG;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with no album list; the list view shows nothing until onResume supplies one.
        adapterGalleryAlbum = new AdapterGalleryAlbum (getActivity(), null);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_album, container, false);
        gallery_album_list_view = (ListView) rootView.findViewById(R.id.gallery_album_list_view);
        gallery_album_list_view.setAdapter(adapterGalleryAlbum);
        gallery_album_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The album at the tapped position supplies both the images to load and its title
                // for the grid's header.
                GalleryFragment galleryFragment = GalleryFragment.newInstance(isFromBG, adapterGalleryAlbum.getAlbumItem(position), adapterGalleryAlbum.getAlbumItem(position).title);
                // If the static activity reference is null the tap is ignored.
                if (NewPipActivity.newPipActivity != null) {
                    NewPipActivity.newPipActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, galleryFragment).commit();
                    // Recorded so the activity knows which fragment now fills the container.
                    NewPipActivity.newPipActivity.currentFragment = galleryFragment;
                }
            }
        });

        // When picking a background the bottom area is hidden; otherwise it is shown.
        if (isFromBG == true)
            rootView.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.gallery_album_button_back).setOnClickListener(this);
        rootView.findViewById(R.id.gallery_album_button_ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapterGalleryAlbum != null && getActivity() != null) {
            // Reloading on each resume picks up albums that changed while the fragment was hidden,
            // then redraws the list.
            adapterGalleryAlbum.setAlbumList(FileUtils.getInstance().getAlbumList(getActivity()));
            adapterGalleryAlbum.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.gallery_album_button_back:
                // Background mode steps back through the activity's backFragment; otherwise the
                // activity's openHomePipFragment flag chooses between reopening the home frame
                // screen and a normal back press.
                if (isFromBG == true) {
                    NewPipActivity.newPipActivity.backFragment();
                } else {
                    if (NewPipActivity.newPipActivity.openHomePipFragment == true) {
                        NewPipActivity.newPipActivity.openHomePipFragment();
                    } else {
                        NewPipActivity.newPipActivity.onBackPressed();
                    }
                }
                break;
            case R.id.gallery_album_button_ok:
                // OK ends the gallery selection in the activity.
                NewPipActivity.newPipActivity.gallerySelectionDone();
                break;
            default:
                break;
        }
    }
}
