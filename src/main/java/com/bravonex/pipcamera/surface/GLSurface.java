package com.bravonex.pipcamera.surface;

import android.graphics.Rect;
import android.view.Surface;

/**
 * A window surface the renderer draws the camera preview on, with the part of it in use.
 */
public class GLSurface {
    final Surface surface;
    final Rect viewport = new Rect();

    public GLSurface(Surface surface, int width, int height) {
        this.surface = surface;
        setViewport(0, 0, width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport.set(x, y, x + width, y + height);
    }
}
