/*
 * Fixed settings for the rate dialog's builder: each text comes from a string resource through the
 * passed Context, and the flags turn on the title and the neutral and negative buttons.
 */
package com.bravonex.pipcamera.rate;

import android.content.Context;
import android.view.View;

import com.bravonex.pipcamera.R;

/**
 * What the rate dialog shows: a title, the message and the rate, later and no-thanks buttons,
 * sending the user to Google Play.
 */
final class DialogOptions {

    /**
     * Each text is looked up on every call, so it follows the current locale of the given context.
     */
    String getTitleText(Context context) {
        return context.getString(R.string.rate_dialog_title);
    }

    String getMessageText(Context context) {
        return context.getString(R.string.rate_dialog_message);
    }

    String getPositiveText(Context context) {
        return context.getString(R.string.rate_dialog_ok);
    }

    String getNeutralText(Context context) {
        return context.getString(R.string.rate_dialog_cancel);
    }

    String getNegativeText(Context context) {
        return context.getString(R.string.rate_dialog_no);
    }

    boolean shouldShowTitle() {
        return true;
    }

    boolean shouldShowNeutralButton() {
        return true;
    }

    boolean shouldShowNegativeButton() {
        return true;
    }

    boolean getCancelable() {
        return false;
    }

    View getView() {
        return null;
    }

    OnClickButtonListener getListener() {
        return null;
    }

    StoreType getStoreType() {
        return StoreType.GOOGLEPLAY;
    }
}
