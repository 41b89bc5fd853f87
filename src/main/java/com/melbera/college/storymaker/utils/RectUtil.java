/*
 * Geometry helpers that change a RectF in place: one scales it about its own centre, the other
 * moves it so its centre turns about a pivot while width and height stay the same.
 */
package com.melbera.college.storymaker.utils;

import android.graphics.RectF;

public class RectUtil {
    /**
     * Grows or shrinks about the centre: width 10 with scale 2 moves each side out by 5.
     */
    public static void scaleRect(RectF rect, float scale) {
        float width = rect.width();
        float height = rect.height();
        float widthChange = (width * scale) - width;
        float heightChange = (height * scale) - height;
        rect.left -= widthChange / 2.0f;
        rect.top -= heightChange / 2.0f;
        rect.right += widthChange / 2.0f;
        rect.bottom += heightChange / 2.0f;
    }

    public static void rotateRect(RectF rectF, float px, float py, float degree) {
        float ox = rectF.centerX();
        float oy = rectF.centerY();
        float sinRad = (float) Math.sin(Math.toRadians(degree));
        float cosRad = (float) Math.cos(Math.toRadians(degree));
        float dx = ox - px;
        float dy = oy - py;
        // This rotates the centre about (px, py). For example, centre (2,0), pivot (0,0) and 90
        // degrees give a new centre near (0,2), so the offset is (-2,2).
        rectF.offset(((px + (dx * cosRad)) - (dy * sinRad)) - ox, ((py + (dx * sinRad)) + (dy * cosRad)) - oy);
    }
}
