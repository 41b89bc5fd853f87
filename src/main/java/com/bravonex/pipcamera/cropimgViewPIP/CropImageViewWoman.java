/*
 * load decodes a Uri into a bitmap and shows it fit-centred. onLayout then works out imageRect,
 * the photo's box on screen, and seeds a centred square frame when the frame is empty.
 * onTouchEvent moves or sizes the frame inside imageRect, and onDraw dims everything outside the
 * frame. crop maps the frame back into bitmap pixels by the ratio of bitmap width to shown width,
 * and save writes the result as a PNG. The calls run in order: load, a layout, crop, save.
 */
package com.bravonex.pipcamera.cropimgViewPIP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.CropCallbackWoman;
import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.LoadCallbackWoman;
import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.SaveCallbackWoman;
import com.melbera.college.storymaker.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a photo under a square crop frame: a drag inside the frame moves it, a drag from one of
 * its corners sizes it; the frame stays on the photo. It crops the photo to the frame and saves
 * the crop.
 */
public class CropImageViewWoman extends AppCompatImageView {
    /**
     * The decoded photo in its own pixels; crop reads from this bitmap, not from the view's
     * drawable.
     */
    private Bitmap bitmap;
    /** Where the photo shows, and the crop frame, in view coordinates. */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Both are dp values converted to pixels: touchSlop is how far from a frame edge a touch still
     * counts as on it, and minSide is the smallest side a resize asks for.
     */
    private final float touchSlop, minSide;
    /**
     * Set on ACTION_DOWN, at most one of them true, and cleared when the gesture ends.
     */
    private boolean moving, sizing;
    /**
     * lastX and lastY hold the previous touch point for move deltas; anchorX and anchorY hold the
     * corner opposite the grabbed one, which stays fixed while sizing.
     */
    private float lastX, lastY, anchorX, anchorY;

    public CropImageViewWoman(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        // At density 2, touchSlop is 48 px and minSide is 96 px.
        touchSlop = 24 * density;
        minSide = 48 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Shows the photo, decoded no larger than the screen; the frame starts as the largest centred
     * square.
     */
    public void load(Uri uri, LoadCallbackWoman callback) {
        Bitmap loaded = FileUtils.getInstance().getUriToBitmap(getContext(), uri, 1);
        if (loaded == null) {
            callback.onError(new IOException("Can't read " + uri));
            return;
        }
        bitmap = loaded;
        // Emptying the frame makes the next onLayout seed a fresh square for this photo instead of
        // keeping the previous frame.
        frame.setEmpty();
        setImageBitmap(loaded);
        callback.onSuccess();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before a photo is loaded or the view is measured there is nothing to place.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // This is the FIT_CENTER scale. For example, a 2000×1000 photo in a 1000×1000 view gives
        // min(0.5, 1) = 0.5, so the photo shows at 1000×500 with its top at 250.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        // The frame survives later layouts, so a relayout keeps the user's crop; only load resets
        // it.
        if (frame.isEmpty()) {
            // In the example, side = 500, so the frame runs from (250,250) to (750,750).
            float side = Math.min(width, height);
            frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2, imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        // Full-width bands above and below the frame, then strips to its left and right, so no
        // area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a corner sizes the frame about the opposite corner; inside it, it moves
                boolean nearLeft = Math.abs(x - frame.left) < touchSlop, nearRight = Math.abs(x - frame.right) < touchSlop;
                boolean nearTop = Math.abs(y - frame.top) < touchSlop, nearBottom = Math.abs(y - frame.bottom) < touchSlop;
                // Sizing needs a near vertical edge and a near horizontal edge together, which
                // means a corner; a touch near only one edge inside the frame moves it.
                sizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                moving = !sizing && frame.contains(x, y);
                anchorX = nearLeft ? frame.right : frame.left;
                anchorY = nearTop ? frame.bottom : frame.top;
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the frame declines the gesture, so no MOVE
                // events follow for it.
                return sizing || moving;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // The delta is clamped so the frame's edges stay inside imageRect: with
                    // frame.left 10 px right of imageRect.left, a drag of -30 moves it only -10.
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (sizing) {
                    // The room is the distance from the anchor to the image edge on the side of
                    // the finger, which limits how far the square can grow that way.
                    float roomX = x < anchorX ? anchorX - imageRect.left : imageRect.right - anchorX;
                    float roomY = y < anchorY ? anchorY - imageRect.top : imageRect.bottom - anchorY;
                    // The side is the larger finger distance from the anchor, at least minSide,
                    // capped by both rooms. E.g. with anchor (750,750), finger (300,320) and
                    // imageRect (0,250)-(1000,750), the distances are 450 and 430 and the rooms
                    // 750 and 500, so side = 450 and the frame is (300,300)-(750,750).
                    float side = Math.min(Math.min(roomX, roomY), Math.max(minSide, Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY))));
                    float left = x < anchorX ? anchorX - side : anchorX;
                    float top = y < anchorY ? anchorY - side : anchorY;
                    frame.set(left, top, left + side, top + side);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and every other action end the gesture.
                moving = sizing = false;
                return true;
        }
    }

    /**
     * The part of the photo under the frame.
     */
    public void crop(CropCallbackWoman callback) {
        if (bitmap == null || imageRect.isEmpty()) {
            callback.onError(new IllegalStateException("No photo to crop"));
            return;
        }
        // The number of bitmap pixels per view pixel; in the example it is 2000 / 1000 = 2.
        float scale = bitmap.getWidth() / imageRect.width();
        // In the example, x = (300 − 0) × 2 = 600 and y = (300 − 250) × 2 = 100; the side is 450 ×
        // 2 = 900, within min(1400, 900).
        int x = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
        // The cap keeps the square inside the bitmap when rounding pushes it past an edge, since
        // createBitmap rejects a region beyond its source.
        int side = Math.min(Math.round(frame.width() * scale), Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
        callback.onSuccess(Bitmap.createBitmap(bitmap, x, y, side, side));
    }

    /**
     * Writes the crop as a PNG to the file of outputUri.
     */
    public void save(Bitmap cropped, Uri outputUri, SaveCallbackWoman callback) {
        // Only the Uri's path is used, so it must name a file; try-with-resources closes the
        // stream before onSuccess runs.
        try (OutputStream out = new FileOutputStream(outputUri.getPath())) {
            // PNG is lossless; the quality value has no effect for it.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            callback.onError(e);
            // Returning here keeps onSuccess from also being called after an error.
            return;
        }
        callback.onSuccess(outputUri);
    }
}
