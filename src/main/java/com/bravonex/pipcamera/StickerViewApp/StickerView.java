/*
 * Keeps an ordered list of stickers, last one on top, and turns touches into changes of the
 * current sticker's matrix. A down event picks the action: a handle of the current sticker, or
 * else the topmost sticker under the finger, which becomes current and is dragged. At that moment
 * the start matrix, point, centre, distance and angle are saved. Every move rebuilds the matrix
 * from that snapshot, and a second finger switches to a pinch. An up event ends the gesture and
 * reports a zoom, drag, click or double tap to the listener.
 */
package com.bravonex.pipcamera.StickerViewApp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose children show under stickers the user moves (drag), zooms and turns (the
 * bottom-right handle, or two fingers), flips (top-right handle) and deletes (top-left handle).
 * Drawing it draws the children, then the stickers; the current sticker's border and handles
 * show only while the view is not locked, and a locked view leaves touches to its children.
 */
public class StickerView extends RelativeLayout {
    /**
     * NONE ignores moves, DRAG translates, ZOOM scales and turns around the sticker's centre from
     * the bottom-right handle, and PINCH scales and turns around the midpoint of two fingers.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, PINCH = 3;
    /**
     * Each handle id is its corner index plus one, matching the order corners() returns and the
     * red, blue and green circles; 0 means no handle.
     */
    private static final int DELETE_HANDLE = 1, FLIP_HANDLE = 2, ZOOM_HANDLE = 3;
    /**
     * Two clicks whose up events are less than this many milliseconds apart also count as a double
     * tap.
     */
    private static final long DOUBLE_TAP_MS = 300;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are converted from dp to pixels: on a density-2 screen, handles have a 24 px radius,
     * are hit within 36 px, and a drag of 16 px or less counts as a click.
     */
    private final float handleRadius, touchSlop;
    private final Matrix startMatrix = new Matrix();
    private Sticker currentSticker;
    private boolean locked, constrained;
    private OnStickerOperationListener listener;
    private int mode = NONE;
    private PointF startPoint = new PointF(), startCenter = new PointF();
    private float startDistance, startAngle;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = 8 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * A constrained view keeps each sticker's centre inside it.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the sticker in the middle, half the view's size, as the current one.
     */
    public void addSticker(Sticker sticker) {
        // Fits the longer side to half of the view's shorter side. For example, a 400 by 200
        // sticker in a 1080 by 1920 view gets scale 540/400 = 1.35 and is drawn 540 by 270 at
        // (270, 825). Before layout the view is 0 by 0, so the scale stays 1 and the sticker is
        // centred on the origin.
        float side = Math.min(getWidth(), getHeight()) / 2f;
        float scale = side > 0 ? side / Math.max(sticker.getWidth(), sticker.getHeight()) : 1f;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /**
     * Removes the sticker, telling the listener, when the view holds it.
     */
    public boolean remove(Sticker sticker) {
        // A sticker the view does not hold leaves the selection and the listener untouched.
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (listener != null) listener.onStickerDeleted(sticker);
        invalidate();
        return true;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public int getStickerPosition(Sticker sticker) {
        return stickers.indexOf(sticker);
    }

    /**
     * Brings the sticker at this position to the top.
     */
    public void sendToLayer(int position) {
        // Positions out of range are ignored. Moving the sticker to the end of the list draws it
        // last and lets stickerAt find it first.
        if (position >= 0 && position < stickers.size()) {
            stickers.add(stickers.remove(position));
            invalidate();
        }
    }

    public Sticker getLastSticker() {
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so every sticker sits above the layout's own views.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        PointF[] corners = corners(currentSticker);
        // The modulo joins the bottom-left corner back to the top-left one, closing the border.
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(corners[i].x, corners[i].y, corners[(i + 1) % 4].x, corners[(i + 1) % 4].y, borderPaint);
        }
        int[] handleColors = {Color.RED, Color.BLUE, Color.GREEN};
        // Only the first three corners get handles; the bottom-left corner has none.
        for (int i = 0; i < 3; i++) {
            handlePaint.setColor(handleColors[i]);
            canvas.drawCircle(corners[i].x, corners[i].y, handleRadius, handlePaint);
        }
    }

    /**
     * Top-left (delete), top-right (flip), bottom-right (zoom), bottom-left.
     */
    private static PointF[] corners(Sticker sticker) {
        return new PointF[]{sticker.map(0, 0), sticker.map(sticker.getWidth(), 0),
                sticker.map(sticker.getWidth(), sticker.getHeight()), sticker.map(0, sticker.getHeight())};
    }

    /**
     * Checks delete, then flip, then zoom, so on a tiny sticker with overlapping handles the
     * earlier one wins. The hit radius is 1.5 times the drawn radius.
     */
    private int handleAt(float x, float y) {
        if (locked || currentSticker == null) {
            return 0;
        }
        PointF[] corners = corners(currentSticker);
        for (int i = 0; i < 3; i++) {
            if (Math.hypot(x - corners[i].x, y - corners[i].y) <= handleRadius * 1.5f) {
                return i + 1;
            }
        }
        return 0;
    }

    private Sticker stickerAt(float x, float y) {
        // Walks from the top of the stack down, so among overlapping stickers the one drawn last
        // is chosen.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes a gesture away from a child only when its down event lands on a handle or a
        // sticker; all other touches reach the children.
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (handleAt(event.getX(), event.getY()) != 0 || stickerAt(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int handle = handleAt(x, y);
                mode = NONE;
                if (handle == DELETE_HANDLE) {
                    // remove() clears the selection and tells the listener; no gesture follows.
                    remove(currentSticker);
                    return true;
                } else if (handle == FLIP_HANDLE) {
                    currentSticker.flipped = !currentSticker.flipped;
                    if (listener != null) listener.onStickerFlipped(currentSticker);
                    invalidate();
                    return true;
                } else if (handle == ZOOM_HANDLE) {
                    mode = ZOOM;
                } else {
                    // A down anywhere else reselects. On empty space the selection is cleared, the
                    // border disappears, and returning false gives up the rest of the gesture.
                    currentSticker = stickerAt(x, y);
                    if (currentSticker == null) {
                        invalidate();
                        return false;
                    }
                    mode = DRAG;
                    if (listener != null) listener.onStickerTouchedDown(currentSticker);
                }
                // In ZOOM mode, distance and angle run from the sticker's centre to the finger.
                // For example, a finger 100 px right of the centre gives distance 100 and angle 0.
                startMatrix.set(currentSticker.matrix);
                startPoint.set(x, y);
                startCenter = currentSticker.center();
                startDistance = (float) Math.hypot(x - startCenter.x, y - startCenter.y);
                startAngle = angle(startCenter.x, startCenter.y, x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, from either DRAG or ZOOM mode. The
                // snapshot becomes the midpoint, spread and angle of pointers 0 and 1.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    startMatrix.set(currentSticker.matrix);
                    startCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null || mode == NONE) {
                    return true;
                }
                Matrix matrix = currentSticker.matrix;
                // Restarting from the snapshot applies the whole gesture once per move instead of
                // adding to the previous move.
                matrix.set(startMatrix);
                if (mode == DRAG) {
                    matrix.postTranslate(x - startPoint.x, y - startPoint.y);
                } else if (mode == ZOOM && startDistance > 0) {
                    // A handle dragged from 100 px at 0° to 150 px at 90° (straight below the
                    // centre, since screen y grows downward) scales the sticker by 1.5 and turns
                    // it 90° clockwise.
                    float scale = (float) Math.hypot(x - startCenter.x, y - startCenter.y) / startDistance;
                    matrix.postScale(scale, scale, startCenter.x, startCenter.y);
                    matrix.postRotate(angle(startCenter.x, startCenter.y, x, y) - startAngle, startCenter.x, startCenter.y);
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / startDistance;
                    matrix.postScale(scale, scale, startCenter.x, startCenter.y);
                    matrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, startCenter.x, startCenter.y);
                }
                // Moves the centre to the nearest point inside the view; for example, a centre at
                // (-30, 500) is shifted 30 px right.
                if (constrained) {
                    PointF center = currentSticker.center();
                    matrix.postTranslate(Math.max(0, Math.min(getWidth(), center.x)) - center.x, Math.max(0, Math.min(getHeight(), center.y)) - center.y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // ZOOM or PINCH reports a finished zoom, a drag longer than touchSlop reports a
                // finished drag, and a shorter one counts as a click. Lifting either finger of a
                // pinch ends the whole gesture.
                if (currentSticker != null && listener != null) {
                    if (mode == ZOOM || mode == PINCH) {
                        listener.onStickerZoomFinished(currentSticker);
                    } else if (mode == DRAG && Math.hypot(x - startPoint.x, y - startPoint.y) > touchSlop) {
                        listener.onStickerDragFinished(currentSticker);
                    } else if (mode == DRAG) {
                        listener.onStickerClicked(currentSticker);
                        // Clicks at 1000 and 1250 ms give a double tap, and a third click at 1500
                        // ms gives another, because lastTapTime moves with every click.
                        if (event.getEventTime() - lastTapTime < DOUBLE_TAP_MS) {
                            listener.onStickerDoubleTapped(currentSticker);
                        }
                        lastTapTime = event.getEventTime();
                    }
                }
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Gives the direction from the first point to the second in degrees, from -180 to 180; with y
     * pointing down, clockwise is positive.
     */
    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
