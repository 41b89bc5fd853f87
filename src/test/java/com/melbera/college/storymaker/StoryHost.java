package com.melbera.college.storymaker;

import android.app.Activity;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melbera.college.storymaker.activity.StoryMainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The story maker as the user reaches it: the app started against the content server stand-in,
 * storage access granted, and the home screen's story maker button.
 */
public class StoryHost {

    public static StoryMainActivity openStoryHome() throws Exception {
        return openStoryHome("api/");
    }

    /** The same, the remote config giving the story API's path as storyApi instead of "api/". */
    public static StoryMainActivity openStoryHome(String storyApi) throws Exception {
        Activity home = startApp(storyApi);
        home.findViewById(R.id.tv_story_maker).performClick();
        AppHost.idle();
        return (StoryMainActivity) AppHost.next(home);
    }

    /** The home screen, the app started against the content server with storage access. */
    public static Activity startApp() throws Exception {
        return startApp("api/");
    }

    private static Activity startApp(String storyApi) throws Exception {
        AppHost.useContentServer();
        Path setting = Paths.get(System.getProperty(FirebaseRemoteConfig.SETTING_PROPERTY));
        AppHost.remoteConfig(new String(Files.readAllBytes(setting), StandardCharsets.UTF_8).replace("\"api/\"", "\"" + storyApi + "\""));
        AppHost.grantStorage();
        return AppHost.launch();
    }
}
