/*
 * Gives the rate dialog a plain framework AlertDialog.Builder for the given context.
 */
package com.bravonex.pipcamera.rate;

import android.app.AlertDialog;
import android.content.Context;

final class Utils {
    private Utils() {
    }

    static AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
