// Stand-in for the photo filters library's Filter (not served here, and its native code can't be
// had): a named colour transform done in Java, pixel by pixel; one made without a transform leaves
// the picture as it is.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {
    private final String name;
    /** 4 x 5 colour matrix (rows R, G, B, A; columns R, G, B, A, offset), or null. */
    private final float[] matrix;

    public Filter() {
        this("", null);
    }

    public Filter(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /**
     * Filters the bitmap in place when it is mutable, else a mutable copy, and returns it.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        if (matrix == null) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth(), height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float[] in = {(c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, c >>> 24};
            int[] channel = new int[4];
            for (int row = 0; row < 4; row++) {
                float value = matrix[row * 5 + 4];
                for (int col = 0; col < 4; col++) {
                    value += matrix[row * 5 + col] * in[col];
                }
                channel[row] = Math.max(0, Math.min(255, Math.round(value)));
            }
            pixels[i] = channel[3] << 24 | channel[0] << 16 | channel[1] << 8 | channel[2];
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
