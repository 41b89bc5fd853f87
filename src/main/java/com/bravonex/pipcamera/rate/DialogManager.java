/*
 * Builds the rate-the-app alert dialog from a DialogOptions object but does not show it. The
 * message is always set, while the title, custom view, neutral button and negative button are
 * added only when the options ask for them. Each button first updates PreferenceHelper state and
 * then forwards the Android button constant to the optional OnClickButtonListener. The positive
 * button opens the chosen store and turns off future prompts. The neutral button records a remind
 * interval, and the negative button also turns off future prompts.
 */
package com.bravonex.pipcamera.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class DialogManager {
    private DialogManager() {
    }

    static Dialog create(final Context context, final DialogOptions options) {
        AlertDialog.Builder builder = Utils.getDialogBuilder(context);
        builder.setMessage(options.getMessageText(context));
        if (options.shouldShowTitle()) {
            builder.setTitle(options.getTitleText(context));
        }
        builder.setCancelable(options.getCancelable());
        View view = options.getView();
        if (view != null) {
            builder.setView(view);
        }
        // The listener is read once here, so setting a different listener on options after create
        // does not affect this dialog.
        final OnClickButtonListener listener = options.getListener();
        builder.setPositiveButton(options.getPositiveText(context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Any store type other than GOOGLEPLAY takes the Amazon branch.
                        if (options.getStoreType() == StoreType.GOOGLEPLAY) {
                            intent = IntentHelper.createIntentForGooglePlay(context);
                        } else { // AmazonApp
                            intent = IntentHelper.createIntentForAmazonAppstore(context);
                        }

                        context.startActivity(intent);
                        // This runs after startActivity, so if starting the store intent throws,
                        // the flag is not cleared and the listener is not called.
                        PreferenceHelper.setAgreeShowDialog(context, false);


                        if (listener != null) {
                            // which is the DialogInterface button constant, here BUTTON_POSITIVE
                            // (-1).
                            listener.onClickButton(which);
                        }
                    }
                });

        if (options.shouldShowNeutralButton()) {
            builder.setNeutralButton(options.getNeutralText(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the other two buttons, this one leaves the agree-to-show flag
                            // unchanged.
                            PreferenceHelper.setRemindInterval(context);

                            if (listener != null) {
                                listener.onClickButton(which);
                            }
                        }
                    });
        }

        if (options.shouldShowNegativeButton()) {
            builder.setNegativeButton(options.getNegativeText(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setAgreeShowDialog(context, false);
                            if (listener != null) {
                                listener.onClickButton(which);
                            }
                        }
                    });
        }

        return builder.create();
    }
}
