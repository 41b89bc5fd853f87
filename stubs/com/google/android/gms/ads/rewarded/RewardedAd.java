// Stand-in for the ad service's rewarded ad. Nothing is shown: a load succeeds, and show() opens
// the ad, grants the reward and closes it, each step posted to the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        mainHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
