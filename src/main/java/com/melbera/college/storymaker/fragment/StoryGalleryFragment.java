/*
 * Shows the photos of one album in a grid and hands a tapped photo to the editor activity.
 * newInstance stores the mode flag, the album model and the title in fields. onCreate loads the
 * album's Uri list through FileUtils before any view exists. In background mode a tap sends the
 * Uri to BlurImageWith. Otherwise it sends the Uri to AnimateSelectedPic together with the tapped
 * image's size and screen position.
 */
package com.melbera.college.storymaker.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.StoryGalleryAdapter;
import com.melbera.college.storymaker.model.AdbumModel;
import com.melbera.college.storymaker.utils.FileUtils;

import java.util.List;

public class StoryGalleryFragment extends StoryBaseFragment implements View.OnClickListener {
	
	private boolean isFromBG = false;

    public static final StoryGalleryFragment newInstance(boolean isFromBG, AdbumModel albumModel, String title){
    	StoryGalleryFragment f = new StoryGalleryFragment();
    	f.isFromBG = isFromBG;
    	f.adbumModel = albumModel;
    	f.albumName = title;
        return f;
    }
    
    /**
     * Returns the isFromBG flag given to newInstance.
     */
    public boolean isFromBG(){
    	return isFromBG;
    }
	GridView gridView;
	public List<Uri> uriList;
	private String albumName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is loaded once per fragment instance, before onCreateView builds the grid.
		uriList = FileUtils.getInstance().getFileUriListAlbum(getActivity(), adbumModel);
	}

	AdbumModel adbumModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.story_fragment_gallery, container, false);
		gridView = view.findViewById(R.id.story_gallery_grid);
		// The adapter receives this fragment itself instead of a copy of the list.
		gridView.setAdapter(new StoryGalleryAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				if (isFromBG()) {
					// A null or empty list makes the tap do nothing.
					if (uriList != null && uriList.size() > 0) {
						StoryEditorActivity.newPipActivity.BlurImageWith(uriList.get(pos), null);
					}
				} else {
					// Worked example: an image view 200 wide and 230 high at screen point (40,
					// 500) gives the array {200, 200, 40, 500}, which is width, height less 30, x
					// and y.
					int[] locations = new int[2];
					view.findViewById(R.id.story_item_image_view).getLocationOnScreen(locations);

					if (uriList != null && uriList.size() > 0)
						StoryEditorActivity.newPipActivity.AnimateSelectedPic(uriList.get(pos),
								new int[]{view.findViewById(R.id.story_item_image_view).getWidth(),
										view.findViewById(R.id.story_item_image_view).getHeight() - 30, locations[0], locations[1]});
				}
			}
		});
		((TextView) view.findViewById(R.id.story_gallery_top_text_view)).setText(albumName);
		view.findViewById(R.id.story_gallery_button_back).setOnClickListener(this);
		view.findViewById(R.id.story_gallery_button_ok).setOnClickListener(this);
		
		// In background mode the OK button is hidden as well; the bottom placeholder is hidden in
		// either mode.
		if (isFromBG){
			view.findViewById(R.id.story_gallery_bottom_placeholder).setVisibility(View.GONE);
			view.findViewById(R.id.story_gallery_button_ok).setVisibility(View.GONE);
		}
		else
			view.findViewById(R.id.story_gallery_bottom_placeholder).setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both buttons call straight into the editor activity.
		if (id == R.id.story_gallery_button_back) {
            StoryEditorActivity.newPipActivity.onBackPressed();
		}
		else if (id == R.id.story_gallery_button_ok) {
            StoryEditorActivity.newPipActivity.gallerySelectionDone();
		}
	}

}
