/*
 * Treats a Drawable as a sticker sized by the drawable's own width and height, using 200 px for
 * any side it reports as zero or less. StickerView places and scales it through the inherited
 * matrix, so drawSelf only paints it at the origin.
 */
package com.bravonex.pipcamera.StickerViewApp;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its own size (200 px when it has none).
 */
public class DrawableSticker extends Sticker {
    private static final int DEFAULT_SIZE = 200;
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        // Bounds are set on every draw, so a drawable with no size of its own, such as a
        // ColorDrawable, fills 200 by 200.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
