package com.melbera.college.storymaker;

import android.app.Activity;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.activity.StoryMainActivity;

/**
 * The story maker as the user reaches it: the app started against the content server stand-in,
 * storage access granted, and the home screen's story maker button.
 */
public class StoryHost {

    public static StoryMainActivity openStoryHome() throws Exception {
        Activity home = startApp();
        home.findViewById(R.id.tv_story_maker).performClick();
        AppHost.idle();
        return (StoryMainActivity) AppHost.next(home);
    }

    /** The home screen, the app started against the content server with storage access. */
    public static Activity startApp() throws Exception {
        AppHost.useContentServer();
        AppHost.grantStorage();
        return AppHost.launch();
    }
}
