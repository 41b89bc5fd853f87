package com.melbera.college.storymaker.utils;

import android.graphics.RectF;

public class RectUtil {
    /**
     * Grows or shrinks about the centre: width 10 with f 2 moves each side out by 5.
     */
    public static void scaleRect(RectF rect, float f) {
        float width = rect.width();
        float height = rect.height();
        float f2 = (width * f) - width;
        f = (height * f) - height;
        rect.left -= f2 / 2.0f;
        rect.top -= f / 2.0f;
        rect.right += f2 / 2.0f;
        rect.bottom += f / 2.0f;
    }

    /**
     * Only moves the centre around (px, py); size and orientation stay as they were.
     */
    public static void rotateRect(RectF rectF, float px, float py, float degree) {
        float ox = rectF.centerX();
        float oy = rectF.centerY();
        float sinRad = (float) Math.sin(Math.toRadians((double) degree));
        float cosRad = (float) Math.cos(Math.toRadians((double) degree));
        float dx = ox - px;
        float dy = oy - py;
        rectF.offset(((px + (dx * cosRad)) - (dy * sinRad)) - ox, ((py + (dx * sinRad)) + (dy * cosRad)) - oy);
    }
}
