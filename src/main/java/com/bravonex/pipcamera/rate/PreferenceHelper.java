/*
 * Keeps two values in SharedPreferencesHelper: an int flag under ATTR_RATE_US and the time of the
 * last "later" as a string of epoch milliseconds. isDue needs the flag to be 1 and that time to be
 * at least three days old.
 */
package com.bravonex.pipcamera.rate;

import android.content.Context;

import com.bravonex.pipcamera.support.Constants;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

/**
 * Whether the rate dialog may show: not after the user rated or declined, and not within the
 * remind interval after "later".
 */
final class PreferenceHelper {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the L makes the result a long.
     */
    static final long REMIND_INTERVAL_MILLIS = 3 * 24 * 60 * 60 * 1000L;
    private static final String KEY_REMIND_TIME = Constants.ATTR_RATE_US + "RemindTime";

    private PreferenceHelper() {
    }

    static void setAgreeShowDialog(Context context, boolean agree) {
        SharedPreferencesHelper.getInstance().setInt(Constants.ATTR_RATE_US, agree ? 1 : 0);
    }

    static void setRemindInterval(Context context) {
        SharedPreferencesHelper.getInstance().setString(KEY_REMIND_TIME, String.valueOf(System.currentTimeMillis()));
    }

    static boolean isDue() {
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance();
        // With no stored time, 0 stands for the epoch, so the interval has long passed and the
        // first dialog is due.
        long remindTime = Long.parseLong(preferences.getString(KEY_REMIND_TIME, "0"));
        // A missing flag counts as 1, so the dialog stays allowed until setAgreeShowDialog stores
        // 0.
        return preferences.getInt(Constants.ATTR_RATE_US, 1) == 1
                && System.currentTimeMillis() - remindTime >= REMIND_INTERVAL_MILLIS;
    }
}
