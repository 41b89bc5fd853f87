package com.melbera.college.storymaker.activity;

import com.bravonex.pipcamera.activity.BaseActivity;

/**
 * The story maker's screens: the app's base screen (banners, paths, store links).
 */
public class StoryBaseActivity extends BaseActivity {

    public void setMyContentView(int layoutResID) {
        setContentView(layoutResID);
    }
}
