package com.melbera.college.storymaker.support;

import android.app.Activity;

/**
 * The story maker's full-screen ads: each action's clicks are counted under its own preference
 * and go through the app's interstitial check (com.bravonex.pipcamera.support.FullScreenAdManager)
 * with the action's click limit. The caller's flow goes on once, right away or when the ad closes.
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

    public static void fullScreenAdsCheckPref(Activity activity, ALL_PREFS pref, GetBackPointer getBackPointer) {
        com.bravonex.pipcamera.support.FullScreenAdManager.fullScreenAdChecks("PREF_STORY_" + pref.name(), pref.clickLimit, getBackPointer::returnAction);
    }

    /**
     * Callback that continues the caller's flow after the ad step.
     */
    public interface GetBackPointer {
        void returnAction();
    }
}
