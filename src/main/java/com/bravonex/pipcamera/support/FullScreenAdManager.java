/*
 * Decides when to show full-screen interstitial ads and resumes the caller's flow afterwards. The
 * normal path uses one shared interstitial, created and loaded by loadFullScreenAd(Context) when a
 * network is present, and shown on every Nth call of a given action. A per-action click counter in
 * SharedPreferences tracks those calls. The splash path instead builds a new interstitial with its
 * own ad unit on each call and shows it on alternate launches. Both paths end with the caller's
 * GetBackPointer, run either right away or when the ad finishes. fullScreenAdChecks can only show
 * an ad after loadFullScreenAd(Context) has created the shared instance.
 */
package com.bravonex.pipcamera.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.SplashScreen;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;

public class FullScreenAdManager {
    /**
     * Shared by all callers and null until loadFullScreenAd(Context) runs with a network present.
     * It is reloaded after each close so the next check can use it.
     */
    public static InterstitialAd interstitialAd;
    /**
     * One SharedPreferences counter key per user action; each is passed to fullScreenAdChecks
     * along with a matching ATTR_ limit below.
     */
    public static final String PREF_ON_HOME_CLICKS = "PREF_ON_HOME_CLICKS";
    public static final String PREF_ON_FRAME_CLICK_CLICKS = "PREF_ON_FRAME_CLICK_CLICKS";
    public static final String PREF_ON_SHARE_CLICKS = "PREF_ON_SHARE_CLICKS";
    public static final String PREF_ON_MY_PHOTOS_CLICKS = "PREF_ON_MY_PHOTOS_CLICKS";
    public static final String PREF_ON_TRENDING_CLICKS = "PREF_ON_TRENDING_CLICKS";
    public static final String PREF_ON_FRAME_APPLY_CLICKS = "PREF_ON_FRAME_APPLY_CLICKS";
    public static final String PREF_ON_TAB_CHANE_CLICKS = "PREF_ON_TAB_CHANE_CLICKS";
    public static final String PREF_ON_MORE_FRAMES_CLICKS = "PREF_ON_MORE_FRAMES_CLICKS";
    public static final String PREF_ON_PHOTO_VIEW_CLICKS = "PREF_ON_PHOTO_VIEW_CLICKS";
    public static final String PREF_ON_SHOW_SPLASH_AD_CLICK = "PREF_ON_SHOW_SPLASH_AD_CLICK";
    public static final String PREF_ON_PIP_COLLEGE_MAKER = "PREF_ON_PIP_COLLEGE_MAKER";
    public static final String PREF_ON_STORY_MAKER_CREATOR = "PREF_ON_STORY_MAKER_CREATOR";

    /**
     * Click limits, passed as clickLimit. With limit 2, for example, the ad is due when the stored
     * count is 1, 3, 5 and so on.
     */
    public static final int ATTR_HOME_CLICKS = 1;
    public static final int ATTR_FRAME_CLICK_CLICKS = 2;
    public static final int ATTR_ON_SHARE_CLICKS = 2;
    public static final int ATTR_ON_MY_PHOTOS_CLICKS = 3;
    public static final int ATTR_TRENDING_CLICKS = 1;
    public static final int ATTR_TAB_CHANE_CLICKS = 2;
    public static final int ATTR_ON_MORE_FRAMES_CLICKS = 3;
    public static final int ATTR_ON_FRAME_APPLY_CLICKS = 3;
    public static final int ATTR_ON_PHOTO_VIEW_CLICKS = 3;
    public static final int ATTR_SHOW_SPLASH_AD = 2;
    public static final int ATTR_PIP_COLEGE_CLICK = 3;
    public static final int ATTR_STORY_MAKER_AD = 3;

    public static void loadFullScreenAd(Context context) {
        if (SupportedClass.checkConnection(context)) {
            // The instance is created only once; later calls reuse it and its ad unit id.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_ads_id));
            }
            loadFullScreenAd();
        }
    }

    public static void loadFullScreenAd() {
        // Skips the request when an ad is already loaded, so an ad that is ready is kept.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The check uses the count from before this click. With limit 3, the ad shows when the stored
     * count is 1, 4, 7 and so on; with limit 1, on every click. getBackPointer runs once, either
     * right away or after the ad closes.
     */
    public static void fullScreenAdChecks(String shredPrefKey, int clickLimit, FullScreenAdManager.GetBackPointer getBackPointer) {
        // A counter that has never been stored reads as 0.
        int value = SharedPreferencesHelper.getInstance().getInt(shredPrefKey, 0);
        boolean isAdremove = false;
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            isAdremove = true;
        }
        // The counter goes up on every call, before the decision, whether or not an ad then shows.
        SharedPreferencesHelper.getInstance().setInt(shredPrefKey, value + 1);
        // Using 1 % clickLimit makes limit 1 compare against 0, which every value matches. An ad
        // also needs a loaded instance and a subscription equal to "basic", ignoring case. A call
        // where the ad is due but not loaded still uses up that count.
        if (value % clickLimit == 1 % clickLimit && interstitialAd != null && interstitialAd.isLoaded() && isAdremove) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads first, then resumes the caller, so a fresh ad is already loading for
                    // the next due click.
                    loadFullScreenAd();
                    getBackPointer.returnAction();
                    super.onAdClosed();
                }
            });
        } else {
            getBackPointer.returnAction();
        }
    }

    /**
     * ATTR_SHOW_SPLASH_AD is 2, so the ad is attempted when the stored count is 0, 2, 4 and so on:
     * on the first call, then on every second call.
     */
    public static void fullScreenAdChecksSlash(Activity activity, ProgressBar progress_bar, FullScreenAdManager.GetBackPointer getBackPointer) {
        int value = SharedPreferencesHelper.getInstance().getInt(PREF_ON_SHOW_SPLASH_AD_CLICK, 0);
        SharedPreferencesHelper.getInstance().setInt(PREF_ON_SHOW_SPLASH_AD_CLICK, value + 1);

        if (value % ATTR_SHOW_SPLASH_AD == 0) {
            // The progress bar stays visible while the ad loads; onAdLoaded or onAdFailedToLoad
            // hides it.
            progress_bar.setVisibility(View.VISIBLE);
            InterstitialAd interstitialAdSplash = new InterstitialAd(activity);
            interstitialAdSplash.setAdUnitId(activity.getString(R.string.admob_interstitial_ads_id_splash));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAdSplash.loadAd(adRequest);
            interstitialAdSplash.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    getBackPointer.returnAction();
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load hides the progress bar and continues the caller's flow without
                    // an ad.
                    progress_bar.setVisibility(View.GONE);
                    getBackPointer.returnAction();
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                    progress_bar.setVisibility(View.GONE);
                    // The activity must be a SplashScreen, or this cast throws. The ad shows only
                    // while that activity is alive and reports itself resumed; otherwise the flow
                    // continues at once without it.
                    if (!activity.isFinishing() && !activity.isDestroyed() && ((SplashScreen) activity).getResumedFlag())
                        interstitialAdSplash.show();
                    else getBackPointer.returnAction();

                }


                public void onAdClicked() {
                    super.onAdClicked();


                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        } else {
            getBackPointer.returnAction();
        }


    }

    /**
     * Callback that continues the caller's action; each path above calls it once, after the ad
     * closes or when no ad is shown.
     */
    public interface GetBackPointer {
        void returnAction();
    }

}
