package com.bravonex.pipcamera.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (three box blurs, close to a gaussian one) into a new bitmap; the given one stays
 * as it is.
 */
public class BlurUtils {
    private final Bitmap bitmap;
    private int radius = 10;

    public BlurUtils(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * In pixels.
     */
    public void setRadius(int radius) {
        this.radius = Math.max(1, radius);
    }

    public Bitmap createFromBitmap() {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurLines(pixels, buffer, width, height, true);
            blurLines(buffer, pixels, width, height, false);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each row (or column) of in, averaged over 2 * radius + 1 pixels (the edge pixel repeated
     * past the edge), into out.
     */
    private void blurLines(int[] in, int[] out, int width, int height, boolean rows) {
        int lines = rows ? height : width, length = rows ? width : height, step = rows ? 1 : width;
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = rows ? line * width : line;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + Math.max(0, Math.min(length - 1, i)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / count) << 24 | (sum[1] / count) << 16 | (sum[2] / count) << 8 | sum[3] / count;
                add(sum, in[start + Math.min(length - 1, i + radius + 1) * step], 1);
                add(sum, in[start + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xFF);
        sum[2] += sign * ((color >> 8) & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }
}
