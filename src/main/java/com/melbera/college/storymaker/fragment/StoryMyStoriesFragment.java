/*
 * Lists the stories saved in an app folder on external storage as a two-column staggered grid with
 * the newest first. It opens a tapped story in the share screen. The folder's files are sorted by
 * modification time, filtered, turned into Uris through FileUtils and then reversed. A tap first
 * passes through the full-screen ad check, and only its callback starts StoryShareActivity.
 */
package com.melbera.college.storymaker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryShareActivity;
import com.melbera.college.storymaker.adapter.StoryMyStoriesAdapter;
import com.melbera.college.storymaker.listener.StoryPositionClickListener;
import com.melbera.college.storymaker.support.FullScreenAdManager;
import com.melbera.college.storymaker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StoryMyStoriesFragment extends StoryBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.story_fragment_my_stories, container, false);

        // The folder resource text is appended directly to the storage root, so any path separator
        // must be part of that resource.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_folder_new_pip));
        final ArrayList<Uri> creationList = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty and the grid shows nothing.
        File list[] = file.listFiles();
        if (list != null) {
            // Long.compare orders the timestamps without the overflow a subtraction could cause;
            // for files modified at 100 and 300 the order is 100 then 300, and the later reverse
            // puts 300 first.
            Arrays.sort(list, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File f : list) {
                if (f != null) {
                    // Directories and any path containing ".nomedia" are left out.
                    if (!f.isDirectory() && !f.getPath().contains(".nomedia")) {
                            creationList.add(FileUtils.getFileUri(mActivity, f.getAbsolutePath()));
                    }
                }
            }
        }
        // Sorted oldest first above, so the newest story comes first.
        Collections.reverse(creationList);
        RecyclerView rvCreation = (RecyclerView) rootView.findViewById(R.id.recycler);
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvCreation.setLayoutManager(gaggeredGridLayoutManager);
        rvCreation.setHasFixedSize(true);
        StoryMyStoriesAdapter myStoriesAdapter = new StoryMyStoriesAdapter(getActivity(), creationList, new StoryPositionClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Navigation happens only in returnAction, which the ad manager calls back;
                // position indexes the same list the adapter was given.
                FullScreenAdManager.fullScreenAdsCheckPref(mActivity, FullScreenAdManager.ALL_PREFS.ATTR_MY_STORY_CLICK, new FullScreenAdManager.GetBackPointer() {
                    @Override
                    public void returnAction() {
                        Intent intent = new Intent(mActivity, StoryShareActivity.class);
                        // The share screen receives the story as a Uri string under "uriImage",
                        // with isEdit false.
                        intent.putExtra("uriImage", creationList.get(position).toString());
                        intent.putExtra("isEdit", false);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    }
                });
            }
        });
        rvCreation.setAdapter(myStoriesAdapter);
        return rootView;
    }
}
