package com.melbera.college.storymaker.support;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

/**
 * The story maker's network check, server failure message and share; the check and the share are
 * the PIP camera's own.
 */
public class SupportedClass {

    public static boolean checkConnection(Context context) {
        return com.bravonex.pipcamera.support.SupportedClass.checkConnection(context);
    }

    /**
     * Tells the user the server's message of a failed ("0") answer.
     */
    public static void onFailureResult(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareWithOther(Context context, String setText, Uri imgUri) {
        com.bravonex.pipcamera.support.SupportedClass.shareWithOther(context, setText, imgUri);
    }
}
