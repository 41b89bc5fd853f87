package com.bravonex.pipcamera.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.bravonex.pipcamera.R;

public class MyUtils {
    /**
     * The bundled font at this position of R.array.font_file_name, read from assets/fonts.
     */
    public static Typeface getTypeFace(Context context, int position) {
        String[] fontFileNames = context.getResources().getStringArray(R.array.font_file_name);
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileNames[position]);
    }
}
