package com.bravonex.pipcamera.rate;

import android.app.Activity;

/**
 * Shows the rate dialog on a screen while it is due.
 */
public final class RateUs {
    private RateUs() {
    }

    public static void showIfDue(Activity activity) {
        if (PreferenceHelper.isDue()) {
            DialogManager.create(activity, new DialogOptions()).show();
        }
    }
}
