/*
 * Small screen helpers that read display metrics, show a short toast centred on screen, and test
 * whether a point in screen coordinates lies over a view.
 */
package com.melbera.college.storymaker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ScreenUtils {

    public static DisplayMetrics displayMetrics = null;


    public static DisplayMetrics getDisplayMetrics(final Activity act) {
        // Metrics come from the first activity passed and are cached in the static field, so later
        // calls return that same object whatever activity they receive.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    public static void showCustomToast(final Context ctx, String txt) {

        Toast toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    public static boolean isPointerUnderView(View view, Point point) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];

        // Both edges are inclusive, so a point on the right or bottom border still counts. The
        // point must be in screen coordinates to match getLocationOnScreen.
        return point.x >= left && point.x <= left + view.getWidth() &&
                point.y >= top && point.y <= top + view.getHeight();
    }

}
