/*
 * Checks how ads follow the user's subscription: a basic user sees the banner and an interstitial
 * on the counted click, and a paid user sees neither. Each test launches home against the content
 * server, which loads the interstitial. It then calls fullScreenAdChecks with a callback that
 * counts returns, or clicks a home button. While an interstitial shows, isLoaded reports false;
 * idling closes the ad, runs the deferred flow and loads the next ad.
 */
package com.bravonex.pipcamera.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.support.UserHelperApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest extends AppHost {
    /**
     * Counts each time fullScreenAdChecks hands control back, so a test can tell an immediate
     * return from one deferred until an ad closes.
     */
    private final AtomicInteger returned = new AtomicInteger();

    private Activity launchHome() throws Exception {
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        assertTrue(FullScreenAdManager.interstitialAd.isLoaded());
        return home;
    }

    private void click() {
        FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_MORE_FRAMES_CLICKS,
                FullScreenAdManager.ATTR_ON_MORE_FRAMES_CLICKS, returned::incrementAndGet);
    }

    @Test
    public void aBasicUserGetsTheBannerAndAnInterstitialOnTheCountedClick() throws Exception {
        Activity home = launchHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        // On the first click no ad shows and the flow returns at once, so the count is 1. The
        // second click is the counted one, so the count stays 1 until idling closes the ad and it
        // becomes 2.
        click();
        assertEquals(1, returned.get());
        click();
        assertEquals("the flow goes on only once the ad closes", 1, returned.get());
        AppHost.idle();
        assertEquals(2, returned.get());
        assertTrue("the next ad is loaded", FullScreenAdManager.interstitialAd.isLoaded());
    }

    @Test
    public void theHomePipCameraWithItsLimitOfOneShowsTheInterstitialOnEveryClick() throws Exception {
        Activity home = launchHome();
        // Two rounds show that the ad and the camera start repeat on each click.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.tv_pip_cam).performClick();
            assertFalse("the ad shows", FullScreenAdManager.interstitialAd.isLoaded());
            AppHost.idle();
            assertNotNull("the camera opens once it closes", shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void aPaidUserGetsNoAds() throws Exception {
        UserHelperApp.setSubscription("premium");
        Activity home = launchHome();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());

        click();
        click();
        assertEquals(2, returned.get());
        assertTrue("nothing was shown", FullScreenAdManager.interstitialAd.isLoaded());
    }
}
