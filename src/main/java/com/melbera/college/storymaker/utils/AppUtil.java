package com.melbera.college.storymaker.utils;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gradient swatches and their lock state.
 */
public class AppUtil {
    private static final long UNLOCK_TIME = 24L * 60 * 60 * 1000;

    /**
     * Locked unless the time stored under key (when the user unlocked them) is less than a day
     * old.
     */
    public static boolean isLocked(SharedPreferences prefs, String key) {
        return System.currentTimeMillis() - prefs.getLong(key, 0) > UNLOCK_TIME;
    }

    /**
     * The positions still locked, kept comma-separated under "lockedNumbers".
     */
    public static List<String> getLockedNumbers(SharedPreferences prefs) {
        String numbers = prefs.getString("lockedNumbers", "");
        return numbers.isEmpty() ? new ArrayList<String>() : Arrays.asList(strTOStrArray(numbers, ","));
    }

    /**
     * A gradient of the colours ("#RRGGBB"): gradientType "Radial", "Sweep" or linear (any other),
     * linearDirection a GradientDrawable.Orientation name (top to bottom when unknown).
     */
    public static GradientDrawable generateViewGradient(String[] colors, String gradientType, String linearDirection, int width, int height) {
        int[] colorValues = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colorValues[i] = Color.parseColor(colors[i]);
        }
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        for (GradientDrawable.Orientation o : GradientDrawable.Orientation.values()) {
            if (o.name().equalsIgnoreCase(linearDirection)) orientation = o;
        }
        GradientDrawable drawable = new GradientDrawable(orientation, colorValues);
        if ("Radial".equalsIgnoreCase(gradientType)) {
            drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            drawable.setGradientRadius(Math.max(1, Math.max(width, height) / 2f));
        } else if ("Sweep".equalsIgnoreCase(gradientType)) {
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        }
        return drawable;
    }

    public static String[] strTOStrArray(String str, String separator) {
        return str.split(separator);
    }
}
