package com.melbera.college.storymaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.FileProvider;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.activity.StoryMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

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
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the host's networks carry no type names; Android's say "WIFI" and "MOBILE"
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // each test has its own external storage; FileProvider keeps the first one's paths
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return AppHost.launch();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            AppHost.idle();
        }
    }
}
