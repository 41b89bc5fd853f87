/*
 * Lists the device's photo albums and opens the chosen album's photo grid inside the editor
 * activity. onCreate builds an empty adapter, and onCreateView attaches it to the list and wires
 * the clicks. Each onResume shows the progress animation and, one second later, fills the adapter
 * from FileUtils and hides the animation. Tapping an album replaces the editor's main fragment
 * container with a StoryGalleryFragment for that album and passes on isFromBG. The Back and OK
 * buttons hand control to the editor activity.
 */
package com.melbera.college.storymaker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.StoryAdapterGalleryAlbum;
import com.melbera.college.storymaker.utils.FileUtils;

public class StoryGalleryAlbumFragment extends StoryBaseFragment implements View.OnClickListener {
	
	ListView story_gallery_album_list_view = null;
	StoryAdapterGalleryAlbum adapterGalleryAlbum=null;
	LottieAnimationView progressBar;
	/**
	 * Set only through newInstance; it is forwarded to every gallery fragment opened from here,
	 * and when true it hides the bottom placeholder.
	 */
	private boolean isFromBG = false;
	
    public static final StoryGalleryAlbumFragment newInstance(boolean isFromBG){
    	StoryGalleryAlbumFragment f = new StoryGalleryAlbumFragment();
    	f.isFromBG = isFromBG;
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here with no album list, so it already exists when onCreateView
		// attaches it; the list arrives later from onResume.
		adapterGalleryAlbum = new StoryAdapterGalleryAlbum(getActivity(), null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.story_fragment_gallery_album, container, false);
		progressBar = view.findViewById(R.id.progressBar);

		
		story_gallery_album_list_view = (ListView)view.findViewById(R.id.story_gallery_album_list_view);
		story_gallery_album_list_view.setAdapter(adapterGalleryAlbum);
		story_gallery_album_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// The album at the tapped position supplies both the model for the grid and its
				// title, which the gallery shows as its header text.
				StoryGalleryFragment galleryFragment =  StoryGalleryFragment.newInstance(isFromBG, adapterGalleryAlbum.getAlbumItem(pos), adapterGalleryAlbum.getAlbumItem(pos).title);
				// When no editor activity is set, tapping an album does nothing.
				if(StoryEditorActivity.newPipActivity!=null){
					StoryEditorActivity.newPipActivity.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.story_main_fragment_container, galleryFragment)
							.commit();
					// currentFragment is kept pointing at the fragment just placed in the
					// container.
					StoryEditorActivity.newPipActivity.currentFragment = galleryFragment;
				}
			}
		});

		if (isFromBG) {
			view.findViewById(R.id.story_gallery_album_bottom_placeholder).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.story_gallery_album_bottom_placeholder).setVisibility(View.VISIBLE);
		}
		
		view.findViewById(R.id.story_gallery_album_button_back).setOnClickListener(this);
		view.findViewById(R.id.story_gallery_album_button_ok).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		progressBar.setVisibility(View.VISIBLE);
		// Load the album list after a short delay while the progress animation is shown
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapterGalleryAlbum != null && progressBar != null) {
					adapterGalleryAlbum.setAlbumList(FileUtils.getInstance().getAlbumList(mActivity));
					progressBar.setVisibility(View.GONE);
					adapterGalleryAlbum.notifyDataSetChanged();
				}
			}
		}, 1000);


	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Back goes through the editor's own back handling when it exists, and otherwise closes
		// the hosting activity.
		if (id == R.id.story_gallery_album_button_back) {
			if (StoryEditorActivity.newPipActivity!=null) {
				StoryEditorActivity.newPipActivity.onBackPressed();
			}
			else
				mActivity.finish();
		}
		else if (id == R.id.story_gallery_album_button_ok) {
			// Done is handed to the editor only while that activity exists.
			if (StoryEditorActivity.newPipActivity != null) {
				StoryEditorActivity.newPipActivity.gallerySelectionDone();
			}
			
		}
	}

}
