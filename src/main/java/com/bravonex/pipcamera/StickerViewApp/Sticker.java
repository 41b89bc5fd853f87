package com.bravonex.pipcamera.StickerViewApp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something a StickerView holds: drawn at its own size through its matrix (move, zoom, turn),
 * possibly flipped.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the sticker at (0, 0) at its own size; the view applies the matrix.
     */
    protected abstract void drawSelf(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawSelf(canvas);
        canvas.restore();
    }

    /**
     * Where a point of the sticker (in its own coordinates) is in the view.
     */
    PointF map(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    PointF center() {
        return map(getWidth() / 2f, getHeight() / 2f);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
