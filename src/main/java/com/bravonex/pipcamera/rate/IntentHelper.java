/*
 * Builds ACTION_VIEW intents for this app's store listing from its package name, using the Play
 * Store's market scheme or the Amazon Appstore's amzn scheme.
 */
package com.bravonex.pipcamera.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store pages of this app.
 */
final class IntentHelper {
    private IntentHelper() {
    }

    static Intent createIntentForGooglePlay(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    static Intent createIntentForAmazonAppstore(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
    }
}
