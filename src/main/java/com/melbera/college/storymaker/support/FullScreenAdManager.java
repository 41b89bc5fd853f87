package com.melbera.college.storymaker.support;

import android.app.Activity;

import com.bravonex.pipcamera.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * The story maker's full-screen ads: each action's clicks are counted in the preferences, and a
 * "basic" user sees an interstitial on every clickLimit-th click of it (the 2nd, then every
 * clickLimit more). The caller's flow goes on once, right away or when the ad closes.
 */
public class FullScreenAdManager {

    public enum ALL_PREFS {
        ATTR_HOME_CLICKS(2),
        ATTR_SHARE_CLICKS(2),
        ATTR_MY_STORY_CLICK(3),
        ATTR_STORY_CLICK(3);

        final int clickLimit;

        ALL_PREFS(int clickLimit) {
            this.clickLimit = clickLimit;
        }
    }

    public static void fullScreenAdsCheckPref(final Activity activity, ALL_PREFS pref, final GetBackPointer getBackPointer) {
        String key = "PREF_STORY_" + pref.name();
        int value = SharedPreferencesHelper.getInstance().getInt(key, 0);
        SharedPreferencesHelper.getInstance().setInt(key, value + 1);
        if (!UserHelperApp.getSubscription().equalsIgnoreCase("basic") || value % pref.clickLimit != 1) {
            getBackPointer.returnAction();
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_ads_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (activity.isFinishing()) {
                    getBackPointer.returnAction();
                } else {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                getBackPointer.returnAction();
            }

            @Override
            public void onAdClosed() {
                getBackPointer.returnAction();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Callback that continues the caller's flow after the ad step.
     */
    public interface GetBackPointer {
        void returnAction();
    }
}
