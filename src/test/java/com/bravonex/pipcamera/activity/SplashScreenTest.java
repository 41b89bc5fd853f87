/*
 * Tests the splash screen's remote config step. AppHost.remoteConfig serves a JSON reply, which
 * the splash stores as server URLs in SharedPreferencesHelper before opening the home screen. When
 * the fetch fails, a first run shows a toast and finishes without going on. A run with a stored
 * baseUrl still reaches home.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bravonex.pipcamera.AppHost;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppHost {

    @Test
    public void goodConfigStoresTheServerUrlsAndOpensHome() throws Exception {
        AppHost.remoteConfig("{\"pip_camera\":{\"pip_sticker\":\"http://h/p\",\"base\":\"http://h/s/\",\"s_Zip\":\"zip/\","
                + "\"s_thumb\":\"thumb/\",\"s_sticker\":\"sticker/\",\"s_api\":\"api/\",\"s_frame_back\":\"back/\"}}");

        // launch returns the activity the app ends up on, which must be the home screen.
        assertTrue(AppHost.launch() instanceof MainActivity);
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance();
        assertEquals("http://h/p", preferences.getString("baseUrl", ""));
        assertEquals("http://h/s/zip/", preferences.getString("zip", ""));
        assertEquals("http://h/s/thumb/", preferences.getString("thumb", ""));
        assertEquals("http://h/s/sticker/", preferences.getString("Sticker", ""));
        assertEquals("http://h/s/api/", preferences.getString("Call", ""));
        assertEquals("http://h/s/back/", preferences.getString("ATTRIBUTE_BASE_FRAME", ""));
    }

    @Test
    public void failedFetchGoesHomeOnlyAfterAnEarlierRun() {
        AppHost.remoteConfigUnreachable();
        // No stored baseUrl exists yet, so this counts as a first run.
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppHost.idle();
        // Nothing was started: without config and without an earlier run, the splash does not go
        // on.
        assertNull(shadowOf(first).getNextStartedActivity());
        // the first launch says so and closes instead of waiting for ever
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        // A stored baseUrl stands for an earlier run; the fetch still fails, yet launch now
        // reaches home.
        SharedPreferencesHelper.getInstance().setString("baseUrl", "http://h/p");
        assertTrue(AppHost.launch() instanceof MainActivity);
    }
}
