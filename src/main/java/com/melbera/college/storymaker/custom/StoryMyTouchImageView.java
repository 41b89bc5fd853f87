/*
 * Shows a picture through a matrix that covers its frame, lets the user pan it and pinch-zoom it,
 * can mask it with a bitmap, and reports long-press drags and taps to the editor activity. Touches
 * arrive from StoryEditorMainView through onTouch(MotionEvent). One finger pans with
 * matrix.postTranslate, two fingers zoom with ZoomTo, and both paths then call Cutting so the
 * image stays clamped to the frame. A delayed MyRunnable switches a held finger into drag mode,
 * after which moves go to the activity's dragImage. setFrame builds the starting fit from _fScale,
 * isSetted and the intrinsic sizes that setImageBitmap and Initialize prepare.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.melbera.college.storymaker.activity.StoryEditorActivity;

public class StoryMyTouchImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * True from a two-finger down until an up arrives with one pointer left; while it is true,
     * one-finger moves neither pan nor drag.
     */
    private boolean _bIsScaling;
    private int _iHeight;
    private int _iIntrinsicHeight;
    private int _iIntrinsicWidth;
    /**
     * _iPrevMoveX and _iPrevMoveY hold the last pointer position, from which each pan step is
     * measured.
     */
    private int _iPrevMoveX;
    private int _iPrevMoveY;
    private int _iWidth;
    private Bitmap bitmap;
    private float distance;
    /**
     * iWidth and iHeight are reset to 0 in every setFrame. Cutting uses them as the margin an
     * image edge may sit inside the frame, so with 0 the image edges are held to the frame edges.
     */
    private int iHeight;
    private int iWidth;
    /**
     * Scratch buffer for GetValue. Index 0 is the x scale and indexes 2 and 5 are the x and y
     * translation, following Matrix's value layout.
     */
    private final float[] _fMatrixValues = new float[9];
    /**
     * The Handler is bound to the thread that builds the view, so the long-press runnable runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Set once the user pinches; after that, zoomToCenterIfUnscaled does nothing.
     */
    private Boolean isScaled = Boolean.valueOf(false);
    private Boolean isTouching = Boolean.valueOf(true);
    /**
     * True only while a real bitmap is shown rather than the empty placeholder. It gates all touch
     * handling and picks the setFrame branch.
     */
    private Boolean isSetted = Boolean.valueOf(false);
    /**
     * Working image matrix. Initialize replaces it, so a new bitmap always starts from identity.
     */
    private Matrix matrix;
    private final MyRunnable runnable = new MyRunnable();

    /**
     * Long-press timer posted on a one-finger down. If it fires before resetTouchState or a pan
     * (onScroll) cancels it, later moves drag the image through the activity instead of panning.
     */
    private class MyRunnable implements Runnable {
        /**
         * Stays true from the first move after the timer fires until resetTouchState or setHandler
         * clears it.
         */
        boolean dragMode = false;
        /**
         * onScroll removes the callback but leaves this flag set, so setHandler posts no new timer
         * until resetTouchState clears it.
         */
        boolean scheduled = false;

        private MyRunnable() {
        }

        public void run() {
            this.dragMode = true;

        }
    }

    public StoryMyTouchImageView(Context context) {
        super(context);
        // The detector has to exist before the first onTouchEvent, which uses it without a null
        // check.
        this.gestureDetector = new GestureDetector(context, new MyGestureDetectorListener());
        // No drawable is set yet at this point, so the intrinsic sizes stay 0 until setImageBitmap
        // runs Initialize again.
        Initialize();
    }

    protected void onDraw(Canvas canvas) {

        RectF d = new RectF(0, 0,this.getWidth(), this.getHeight());


        Drawable drawable = this.getDrawable();
        if (bitmap != null) {
            // The mask path casts the drawable to BitmapDrawable and reuses its paint for both the
            // mask and the image.
            Paint paint = ((BitmapDrawable) drawable).getPaint();

            // The offscreen layer confines the blend below to this view. Without it, SRC_IN would
            // also use whatever was already on the canvas.
            final int saveCount = canvas.saveLayer(d, null, Canvas.ALL_SAVE_FLAG);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            RectF mDstRectF = new RectF();
            mDstRectF.left = 0;
            mDstRectF.top = 0;
            mDstRectF.right = this.getWidth();
            mDstRectF.bottom = this.getHeight();

            // The mask is stretched to fill the whole view, ignoring its aspect ratio.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    mDstRectF, paint);
            Xfermode xfermode = paint.getXfermode();
            // SRC_IN draws the image only where the mask already has alpha, keeping the image's
            // colors inside the mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);
            // The paint belongs to the drawable and is reused on later draws, so its previous mode
            // is put back before the layer is composited.
            paint.setXfermode(xfermode);
            canvas.restoreToCount(saveCount);

        } else {
            super.onDraw(canvas);
        }


    }


    public void setMaskBitmap(final Bitmap bitmap) {
        // Passing null turns masking off at the next draw.
        this.bitmap = bitmap;
        this.invalidate();
    }

    public void setImageBitmap(Bitmap bm) {
        setBackgroundColor(Color.TRANSPARENT);
        this.isSetted = Boolean.valueOf(true);
        if (bm == null) {
            this.isSetted = Boolean.valueOf(false);
            // A null bitmap shows the activity's empty image and leaves isSetted false, so touches
            // are ignored until a real bitmap arrives.
            bm = StoryEditorActivity.bmpEmptyImg;
        }
        super.setImageBitmap(bm);
        // A negative _fScale tells the next setFrame to fit the new bitmap from scratch.
        this._fScale = -1.0f;
        // Runs after super.setImageBitmap, so getDrawable already returns the new bitmap and its
        // intrinsic size.
        Initialize();
        this.isScaled = Boolean.valueOf(false);
        // On the fresh identity matrix the scale is 1, so this mainly raises the zoom to at least
        // the _fMinScale from the last frame, centered on the view.
        zoomToCenterIfUnscaled();
        Cutting();
        invalidate();
    }

    private void Initialize() {
        setScaleType(ScaleType.MATRIX);
        this.matrix = new Matrix();
        Drawable d = getDrawable();
        if (d != null) {
            this._iIntrinsicWidth = d.getIntrinsicWidth();
            this._iIntrinsicHeight = d.getIntrinsicHeight();
        }
    }

    protected boolean setFrame(int l, int t, int r, int b) {
        // setFrame runs on every layout. The first branch fits the placeholder, the second fits a
        // newly set bitmap, and the third keeps the user's pan and zoom and only updates
        // _fMinScale for the new size.
        this.iHeight = 0;
        this.iWidth = 0;
        this._iWidth = r - l;
        this._iHeight = b - t;
        if (!this.isSetted.booleanValue()) {
            this.matrix.reset();
            // The fit uses the larger of width/intrinsicWidth and height/intrinsicHeight so the
            // image covers the frame. For a 400x300 frame and a 200x200 image, 2 is chosen, the
            // image becomes 400x400, and y is (300-400)/2 = -50, a centered crop.
            float fSaveScale = ((float) this._iWidth) / ((float) this._iIntrinsicWidth);
            this._fScale = fSaveScale;
            int x = 0;
            int y = 0;
            if (((float) this._iIntrinsicHeight) * fSaveScale < ((float) this._iHeight)) {
                fSaveScale = ((float) this._iHeight) / ((float) this._iIntrinsicHeight);
                this._fScale = fSaveScale;
                this.matrix.postScale(fSaveScale, fSaveScale);
                x = (this._iWidth - (int) (((float) this._iIntrinsicWidth) * fSaveScale)) / 2;
            } else {
                this.matrix.postScale(fSaveScale, fSaveScale);
                y = (this._iHeight - (int) (((float) this._iIntrinsicHeight) * fSaveScale)) / 2;
            }
            this.matrix.postTranslate((float) x, (float) y);
            setImageMatrix(this.matrix);
            this._fMinScale = this._fScale;
            // At scale 1 with the view center as the point, the translation terms are 0, so this
            // only applies the min and max clamps to the fit just built.
            ZoomTo(1.0f, this._iWidth / 2, this._iHeight / 2);
            Cutting();
        } else if (this._fScale < 0.0f) {
            this.matrix.reset();
            float fSaveScale = ((float) this._iWidth) / ((float) this._iIntrinsicWidth);
            this._fScale = fSaveScale;
            if (((float) this._iIntrinsicHeight) * fSaveScale < ((float) this._iHeight)) {
                fSaveScale = ((float) this._iHeight) / ((float) this._iIntrinsicHeight);
                this._fScale = fSaveScale;
                this.matrix.postScale(fSaveScale, fSaveScale);
                // Shifts left by half the overflow, -(iw*s - W)/2, which gives the same centered
                // crop as the first branch.
                this.matrix.postTranslate(-((((float) this._iIntrinsicWidth) * this._fScale) - ((float) this._iWidth)) * 0.5f, 0.0f);
            } else {
                this.matrix.postScale(fSaveScale, fSaveScale);
                this.matrix.postTranslate(0.0f, -((((float) this._iIntrinsicHeight) * this._fScale) - ((float) this._iHeight)) * 0.5f);
            }
            setImageMatrix(this.matrix);
            this._fMinScale = this._fScale;
            ZoomTo(1.0f, this._iWidth / 2, this._iHeight / 2);
            Cutting();
        } else {
            // The cover scale is recomputed here so later zooms cannot shrink the image below
            // filling the resized frame.
            this._fMinScale = ((float) this._iWidth) / ((float) this._iIntrinsicWidth);
            if (this._fMinScale * ((float) this._iIntrinsicHeight) < ((float) this._iHeight)) {
                this._fMinScale = ((float) this._iHeight) / ((float) this._iIntrinsicHeight);
            }
        }
        return super.setFrame(l, t, r, b);
    }

    protected float GetValue(Matrix matrix, int whichValue) {
        matrix.getValues(this._fMatrixValues);
        return this._fMatrixValues[whichValue];
    }

    protected float getScale() {
        // Reads the x scale. The shown code adds no rotation or skew, so this is the uniform zoom.
        return GetValue(this.matrix, 0);
    }

    public float getTranslateX() {
        return GetValue(this.matrix, 2);
    }

    protected float getTranslateY() {
        return GetValue(this.matrix, 5);
    }

    public void zoomToCenterIfUnscaled() {
        if (!this.isScaled.booleanValue()) {
            MaxZoomTo(1.0f, this._iWidth / 2, this._iHeight / 2);
        }
    }

    public void MaxZoomTo(float scale, int x, int y) {
        // Keeps the total scale between _fMinScale and MAX_SCALE. For example, at scale 2 with a
        // minimum of 1.5, a request of 0.5 becomes 0.75, giving a total of 1.5.
        if (getScale() * scale < this._fMinScale) {
            scale = this._fMinScale / getScale();
        }
        // The upper clamp is applied only when zooming in.
        if (scale >= 1.0f && getScale() * scale > this.MAX_SCALE) {
            scale = this.MAX_SCALE / getScale();
        }
        this.matrix.postScale(scale, scale);
        // After scaling about the origin, this moves the view center back to where it was, so the
        // zoom is about the center. The next two shifts then move point (x, y) toward the center
        // by its offset times scale.
        this.matrix.postTranslate(-((((float) this._iWidth) * scale) - ((float) this._iWidth)) / 2.0f, -((((float) this._iHeight) * scale) - ((float) this._iHeight)) / 2.0f);
        this.matrix.postTranslate(((float) (-(x - (this._iWidth / 2)))) * scale, 0.0f);
        this.matrix.postTranslate(0.0f, ((float) (-(y - (this._iHeight / 2)))) * scale);
        setImageMatrix(this.matrix);
    }

    public void ZoomTo(float scale, int x, int y) {
        if (getScale() * scale < this._fMinScale) {
            scale = this._fMinScale / getScale();
        }
        if (scale >= 1.0f && getScale() * scale > this.MAX_SCALE) {
            scale = this.MAX_SCALE / getScale();
        }
        // Unlike MaxZoomTo there is no center correction, so the zoom is about the view's
        // top-left. Callers follow it with Cutting to pull the image back into the frame.
        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(((float) (-(x - (this._iWidth / 2)))) * scale, 0.0f);
        this.matrix.postTranslate(0.0f, ((float) (-(y - (this._iHeight / 2)))) * scale);
        setImageMatrix(this.matrix);
    }

    public void setScaled(boolean b) {
        this.isScaled = Boolean.valueOf(b);
    }

    public void Cutting() {
        // width and height are the image's displayed size at the current scale.
        int width = (int) (((float) this._iIntrinsicWidth) * getScale());
        int height = (int) (((float) this._iIntrinsicHeight) * getScale());
        // These two checks keep the image's horizontal span over the frame. For a 400-wide frame,
        // a 600-wide image at tx -250 passes the -200 limit, so it is shifted by 50 back to -200.
        if (getTranslateX() < ((float) this.iWidth) - (((float) width) - ((float) this._iWidth))) {
            this.matrix.postTranslate(((float) this.iWidth) - ((((float) width) + getTranslateX()) - ((float) this._iWidth)), 0.0f);
        }
        if (getTranslateX() > ((float) this.iWidth)) {
            this.matrix.postTranslate(((float) this.iWidth) - getTranslateX(), 0.0f);
        }
        if (getTranslateY() < ((float) this.iHeight) - (((float) height) - ((float) this._iHeight))) {
            this.matrix.postTranslate(0.0f, ((float) this.iHeight) - ((getTranslateY() + ((float) height)) - ((float) this._iHeight)));
        }
        if (getTranslateY() > ((float) this.iHeight)) {
            this.matrix.postTranslate(0.0f, ((float) this.iHeight) - getTranslateY());
        }
        // An image narrower than the frame is centered. For a 300-wide image in a 400-wide frame,
        // the clamps above leave tx at 0, and this adds 50.
        if (width < this._iWidth) {
            this.matrix.postTranslate((float) ((this._iWidth - width) / 2), 0.0f);
        }
        if (height < this._iHeight) {
            this.matrix.postTranslate(0.0f, (float) ((this._iHeight - height) / 2));
        }
        setImageMatrix(this.matrix);
    }

    /**
     * The arguments are both x values, then both y values, not one point after another; callers
     * pass them in that order.
     */
    private float Distance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    private float getDiagonal() {
        // The frame diagonal is used to normalize pinch changes; for example, a 300x400 frame
        // gives 500.
        int diagonal = (this._iWidth * this._iWidth) + (this._iHeight * this._iHeight);
        return (float) Math.sqrt((double) diagonal);
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (this.isTouching.booleanValue()) {
            // An event the gesture detector reports as handled is not also passed to
            // onTouch(MotionEvent).
            if (this.gestureDetector.onTouchEvent(event)) {

                 Log.e("PPPP", "2");
                return true;
            }
            this.onTouch(event);

            return true;

        }

        Log.e("PPPP", "1");

        // With isTouching false the view does not consume its own touches, so they fall through to
        // its parent.
        return false;

    }


    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setIsTouching(Boolean isTouch) {
        // This only affects onTouchEvent. Events that StoryEditorMainView forwards straight to
        // onTouch(MotionEvent) still arrive.
        this.isTouching = isTouch;
    }


    /**
     * Receives events forwarded by StoryEditorMainView and ignores them until a real bitmap is
     * set.
     */
    public  void onTouch(MotionEvent motionEvent) {
        Log.e("PPPP", "3");
        if (this.isSetted.booleanValue()) {
            int pointerCount = motionEvent.getPointerCount();
            // The raw action is used, so a second pointer down with index 2 or higher lands in the
            // default case and resets the state.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                // 0x100: pointer index 1 encoded in the action
                case MotionEvent.ACTION_POINTER_DOWN + 0x100:
                    StoryEditorActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
                    // One finger starts the long-press timer and records its start point. The
                    // shared block below then sees a zero step.
                    if (pointerCount < 2) {
                        setHandler();
                        this._iPrevMoveX = (int) motionEvent.getX();
                        this._iPrevMoveY = (int) motionEvent.getY();
                        break;
                    } else {
                        // A second finger cancels any pending or active drag and records the
                        // starting gap between the fingers, so the first pinch step zooms by
                        // exactly 1.
                        resetTouchState();
                        this.distance = Distance(motionEvent.getX(0), motionEvent.getX(1), motionEvent.getY(0), motionEvent.getY(1));
                        this._bIsScaling = true;
                        this.isScaled = Boolean.valueOf(true);
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_UP + 0x100:
                    // The pointer count on an up still includes the lifting finger, so lifting one
                    // of two fingers leaves _bIsScaling true. The remaining finger then neither
                    // pans nor zooms until it is lifted too.
                    if (motionEvent.getPointerCount() <= 1) {
                        this._bIsScaling = false;
                    }
                    resetTouchState();
                    return;
                default:
                    resetTouchState();
                    return;
            }
            if (pointerCount >= 2 && this._bIsScaling) {
                resetTouchState();
                float newDistance = Distance(motionEvent.getX(0), motionEvent.getX(1), motionEvent.getY(0), motionEvent.getY(1));
                // The change in finger gap is divided by the diagonal. With a diagonal of 500, a
                // gap going from 200 to 250 gives 0.1 and a zoom of 1.1², or 1.21, while 250 to
                // 200 gives 0.81. Because distance is updated on every move, the zoom compounds
                // event by event.
                float scaleDiff = (newDistance - this.distance) / getDiagonal();
                distance = newDistance;
                float deltaScale = 1.0f + scaleDiff;
                ZoomTo(deltaScale * deltaScale, this._iWidth / 2, this._iHeight / 2);
                this.isScaled = Boolean.valueOf(true);
                Cutting();
            } else if (!this._bIsScaling) {
                // Negating the steps moves the image with the finger.
                int deltaX = this._iPrevMoveX - ((int) motionEvent.getX());
                int deltaY = this._iPrevMoveY - ((int) motionEvent.getY());
                this._iPrevMoveX = (int) motionEvent.getX();
                this._iPrevMoveY = (int) motionEvent.getY();
                // Once the long press has fired, moves go to the activity with the finger's own
                // direction, and this image's matrix is left untouched.
                if (runnable.dragMode) {
                    StoryEditorActivity.newPipActivity.dragImage(-deltaX, -deltaY, motionEvent);
                    return;
                }
                // The pan is applied before Cutting, so a step past an edge is clamped back in the
                // same call.
                this.matrix.postTranslate(-deltaX, -deltaY);
                Cutting();
            }
        }
    }

    public void resetTouchState() {
        // Called on pinch moves, ups, cancels and second fingers, so the activity's
        // finishImageDrag runs even when no drag was active.
        if (runnable.scheduled) {
            handler.removeCallbacks(runnable);
            runnable.scheduled = false;
        }
        runnable.dragMode = false;
        this.setVisibility(View.VISIBLE);
        StoryEditorActivity.newPipActivity.finishImageDrag();
    }

    private void setHandler() {
        if (!runnable.scheduled) {
            runnable.dragMode = false;
            // DELAY_TIME is in milliseconds, so a finger held 500 ms without a pinch, pan, up or
            // cancel turns later moves into a drag.
            handler.postDelayed(runnable, DELAY_TIME);
            runnable.scheduled = true;
        }
    }

    private long DELAY_TIME = 500;
    /**
     * _fMinScale is the smallest total scale that still covers the frame, as set in setFrame.
     */
    private float _fMinScale;
    /**
     * -1 marks a bitmap that still needs its first fit. Any other value is the cover scale from
     * the last fit.
     */
    private float _fScale = -1.0f;
    private float MAX_SCALE = 100.0f;
    GestureDetector gestureDetector;

    class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        MyGestureDetectorListener() {
        }

        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * A finger that moves past the touch slop pans, so the long press that would start a
         * drag is called off.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            handler.removeCallbacks(runnable);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            Point point = new Point((int) e.getX(), (int) e.getY());
            // The tag must be an Integer holding this image's slot. A null or non-Integer tag
            // makes the cast throw.
            int index = (int) StoryMyTouchImageView.this.getTag();

            // An empty slot opens the gallery picker for that slot. A filled slot shows the edit
            // pop-up at the tap point, given in this view's coordinates.
            if (index >= 0 && StoryEditorActivity.newPipActivity.userSelectedImgBitmapList.length > index) {
                if (StoryEditorActivity.newPipActivity.userSelectedImgBitmapList[index] == null) {
                    StoryEditorActivity.newPipActivity.selectPicFromGallery(index);
                } else {

                    StoryEditorActivity.newPipActivity.displayEditImgPopup(StoryMyTouchImageView.this, index, point);
                }
            }
            return super.onSingleTapConfirmed(e);
        }


    }

}
