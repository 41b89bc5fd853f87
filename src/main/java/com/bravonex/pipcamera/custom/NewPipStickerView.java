/*
 * A sticker overlay that draws either a bitmap or a line of text, with optional background image
 * and shadow, and lets the user drag, scale, rotate or close it by touch. The bitmap constructor
 * sets type 0 and sizes the layout to fit the screen; setText sizes it from measured text, and
 * onDraw renders whichever type stickerType holds, plus a border and two corner buttons while
 * active. On each down event, onTouchEvent picks a touch mode from the touched corner and records
 * downX/downY and posX/posY. Later events then feed move() or scaleAndRotate(), which both read
 * those fields and the shared scale.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;
import com.melbera.college.storymaker.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class NewPipStickerView extends RelativeLayout implements View.OnTouchListener {

    //0: 이미지, 1: 글
    public int stickerType = -1;

    String text;
    float myAlpha = 1.0f;
    Typeface typeface = Typeface.create("System", Typeface.BOLD);
    int textColor = Color.WHITE;
    int shadowColor = Color.WHITE;
    float shadowSize = 0.0f;

    float textAlpha = 1.0f;
    float shadowAlpha = 1.0f;

    boolean isResponse = true;

    boolean active = true;
    public int viewWidth;
    public int viewHeight;

    /**
     * Both sizes scale with screen width against a 480-pixel base; on a 1080-wide screen padding
     * is 27000/480 = 56 and buttonSize is min(100, 112) = 100.
     */
    int padding = (25 * ScreenUtils.displayMetrics.widthPixels)/480;
    int buttonSize = Math.min(100, (50 * ScreenUtils.displayMetrics.widthPixels)/480);
    /**
     * 0 drags the sticker, 1 scales and rotates it (bottom-right button), 2 means the touch began
     * on the close button (top-left).
     */
    private int touchMode = 0;

    private float downX = 0;
    private float downY = 0;
    private float posX = 0;
    private float posY = 0;
    private int fontNum = 0;
    private int textBackground = 0;

    /**
     * Mirrors scaleX/scaleY; button sizes are divided by it so the buttons keep buttonSize
     * on-screen pixels at any zoom.
     */
    private float scale = 1.0f;

    GestureDetector gestureDetector = null;
    Bitmap backgroundBitmap;
    Bitmap scaleButtonBitmap = getBitmap(R.drawable.ic_sticker_scale_btn2);
    Bitmap closeButtonBitmap = getBitmap(R.drawable.ic_sticker_close_btn2);


    public NewPipStickerView(Context context) {
        super(context);
    }

    /**
     * Rasterises the drawable at its intrinsic size, so the drawable needs a positive intrinsic
     * width and height or createBitmap throws.
     */
    private Bitmap getBitmap(int id) {
        Drawable drawable = getResources().getDrawable(id);
        Canvas canvas = new Canvas();
        Bitmap btm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(btm);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return btm;
    }

    public NewPipStickerView(Context context, Bitmap sticker) {
        this(context);
        stickerType = 0;
        backgroundBitmap = sticker;

        float stickerWidth = sticker.getWidth();
        float stickerHeight = backgroundBitmap.getHeight();
        // Fits the bitmap inside the screen while keeping its aspect ratio; a 500x250 bitmap on
        // 1080x1920 gets min(2.16, 7.68) = 2.16, giving 1080x540 plus 112 padding, shown at half
        // scale.
        float stickerRatio = Math.min(ScreenUtils.displayMetrics.widthPixels / stickerWidth, ScreenUtils.displayMetrics.heightPixels / stickerHeight);

        viewWidth = (int)(stickerWidth * stickerRatio) + padding * 2;
        viewHeight = (int)(stickerHeight * stickerRatio) + padding * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        scale = 0.5f;

        setWillNotDraw(false);
        // These values are replaced from getX/getY on every touch down, so move() always starts
        // from the real position.
        posX = getLeft();
        posY = getTop();
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setFont(int fontNum) {
        this.fontNum = fontNum;
        // The index must be valid for the activity's font array, and the re-layout via setText
        // needs text already set, because Paint.measureText rejects null.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + NewPipActivity.newPipActivity.arrFontFileName[fontNum]);
        this.setText(text);
    }

    public int getFontNum() {
        return fontNum;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Only the stored value changes here; onDraw reads it on the next pass.
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public int getTextColor() {
        return textColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public float getShadowSize() {
        return shadowSize;
    }

    public void setTextAlpha(float textAlpha) {
        this.textAlpha = textAlpha;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public float getTextAlpha() {
        return textAlpha;
    }

    public void setText(String text) {
        this.text = text;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // Text is measured at a fixed 100 px and the view is sized so the width fills the screen
        // width and the height is capped at it; 400 px of measured width on a 1080 screen gives
        // factor min(2.7, 10.8) = 2.7, so 1192x382 with 56 padding.
        int textSize = 100;
        paint.setTextSize(textSize);

        float textWidth = paint.measureText(text);
        float textHeight = textSize;


        // This local scale shadows the field, so the view's zoom stays as it was; for empty text
        // the width ratio is infinite and the height bound wins.
        float scale = Math.min(ScreenUtils.displayMetrics.widthPixels / textWidth , ScreenUtils.displayMetrics.widthPixels / (float) textSize);

        viewWidth = (int)((textWidth) * scale) + padding * 2;
        viewHeight = (int)(textHeight * scale) + padding * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        posX = getLeft();
        posY = getTop();
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public String getText() {
        return text;
    }

    public void setTextBackground(int backgroundNum) {
        textBackground = backgroundNum;
        // On a missing asset the background is cleared and onDraw simply skips it;
        // try-with-resources closes the stream either way.
        try (InputStream stream = getContext().getAssets().open("images/ground/ground_" + backgroundNum + ".png")) {
            backgroundBitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            backgroundBitmap = null;
            e.printStackTrace();
        }
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    public int getTextBackground() {
        return textBackground;
    }

    @Override
    public void setAlpha(float alpha) {
        // View.setAlpha is not called, so the view's own alpha stays put and myAlpha is only
        // applied to the paint in onDraw.
        myAlpha = alpha;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public float getMyAlpha() {
        return myAlpha;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // Moves this sticker to the top of the editor's drawing order so its border and
            // buttons are not hidden by other stickers.
            NewPipActivity.newPipActivity.main_editor_view.bringChildToFront(this);
        }
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setIsResponse(boolean response) {
        this.isResponse = response;
        // Turning touch response off also hides the border and buttons; onTouchEvent returns false
        // while it is off.
        if (!response) setActive(false);
    }

    void resizeToFit() {
        // Finds the largest uniform factor that fits the stored size inside the current one,
        // restoring the stored aspect ratio; stored 300x300 inside 600x400 gives factor 1.33, so
        // 399x399 after the int truncation of the compound assignment.
        float scaleW = getWidth() / (float)viewWidth;
        float scaleH = getHeight() / (float)viewHeight;
        float scale = Math.min(scaleW, scaleH);

        viewWidth *= scale;
        viewHeight *= scale;

        // The new params carry no CENTER_IN_PARENT rule, unlike those set by the constructor and
        // setText.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        setLayoutParams(layoutParams);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha((int)(myAlpha * 255));
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (stickerType == 0) {
            // If layout gave the bitmap sticker a different aspect ratio than requested, it
            // re-lays out and draws nothing this pass; the check is an exact float comparison.
            if ((float)viewWidth / this.viewWidth != (float)viewHeight / this.viewHeight) {
                resizeToFit();
                return;
            }
            if (backgroundBitmap != null) canvas.drawBitmap(backgroundBitmap,
                    new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()),
                    new RectF(padding, padding, viewWidth - padding, viewHeight - padding), paint);
        } else if (stickerType == 1) {
            if (backgroundBitmap != null) canvas.drawBitmap(backgroundBitmap,
                    new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()),
                    new RectF(padding, padding, viewWidth - padding, viewHeight - padding), paint);

            // Text height is 60% of the inner height; a 382-high view with padding 56 gives (382 -
            // 112) * 0.6 = 162 px.
            float textSize = (getHeight() - padding * 2) * 0.6f;

            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            if (text != null && text.length() > 0) {
                // A zero shadow size disables the shadow; otherwise it is drawn first, offset up
                // and left by 8 px per unit of size, so the text covers it.
                if (shadowSize != 0.0f) {
                    // setColor replaces the alpha from myAlpha, so shadow and text use their own
                    // alphas rather than myAlpha.
                    paint.setColor(shadowColor);
                    paint.setAlpha((int) (shadowAlpha * 255));
                    canvas.drawText(text, 0.9f * (viewWidth / 2.0f) - 8 * shadowSize,
                            (viewHeight * 2.0f / 3.0f) - (padding / 2) - 8 * shadowSize, paint);
                }

                paint.setColor(textColor);
                paint.setAlpha((int) (textAlpha * 255));
                canvas.drawText(text, 0.9f * (viewWidth / 2.0f), (viewHeight * 2.0f / 3.0f) - (padding / 2), paint);
            }
        }

        // Resets alpha so the border and buttons stay opaque whatever myAlpha is.
        paint.setAlpha(255);
        if (active) {
            paint.setColor(0xff4c4c4c);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            canvas.drawRoundRect(new RectF(padding, padding, viewWidth - padding, viewHeight - padding), 5.0f, 5.0f, paint);
            // Dividing by scale undoes the view's zoom; with buttonSize 100 at scale 0.5 each
            // button is 200 local px, which is 100 px on screen.
            canvas.drawBitmap(scaleButtonBitmap, new Rect(0, 0, scaleButtonBitmap.getWidth(), scaleButtonBitmap.getHeight()),
                    new RectF(viewWidth - buttonSize / scale, viewHeight - buttonSize / scale, viewWidth, viewHeight), paint);
            canvas.drawBitmap(closeButtonBitmap, new Rect(0, 0, closeButtonBitmap.getWidth(), closeButtonBitmap.getHeight()),
                    new RectF(0, 0, buttonSize / scale, buttonSize / scale), paint);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Goes straight to View's handler, bypassing this class's onTouchEvent override.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isResponse == false) return false;

        // When a detector is set and consumes the event, the drag and scale handling below does
        // not run.
        if(gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event) == true) {
                return true;
            }
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (this.touchMode == 0) {
                    move(x, y);
                } else if (this.touchMode == 1) {
                    scaleAndRotate(x, y);
                } else if (this.touchMode == 2) {
                    // The sticker is removed only if the finger is released inside the close area
                    // it went down on; releasing elsewhere is handled as scale and rotate.
                    if (event.getX() < buttonSize / scale && event.getY() < buttonSize / scale) {
                        NewPipActivity.newPipActivity.main_editor_view.removeView(this);
                    }
                    else {
                        scaleAndRotate(x, y);
                    }
                } else {
                    scaleAndRotate(x, y);
                }

                // Applied once here: the move or scale below is for the other events.
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // setActive(true) runs after this call, so this view ends up active whatever the
                // call changed.
                NewPipActivity.newPipActivity.disableStickerView();

                // top-left corner: close button, bottom-right corner: scale button
                if (event.getX() < buttonSize / scale && event.getY() < buttonSize / scale) {
                    this.touchMode = 2;
                } else if (!(event.getX() <= (getWidth() - buttonSize / scale)) && !(event.getY() <= (getHeight() - buttonSize / scale))) {
                    this.touchMode = 1;
                } else {
                    this.touchMode = 0;
                }

                // Start values for this gesture: the parent-space position and the local touch
                // point every later offset is measured from.
                posX = getX();
                posY = getY();
                downX = x;
                downY = y;

                setActive(true);
                break;
        }

        // Handles move events, which fall through the switch; on the down event itself the offset
        // is zero, and mode 2 does nothing until release.
        if (this.touchMode == 0) {
            move(x, y);
        } else if (this.touchMode == 1) {
            scaleAndRotate(x, y);
        }

        return true;
    }

    void move(float x, float y) {
        // Touch points are in the view's scaled, rotated frame, so the offset is multiplied by
        // scale and rotated by the view's angle to get parent pixels; at scale 0.5 and 90 degrees
        // a 40 px local move right becomes 20 px down. The view follows the finger, so each event
        // adds only the latest step to posX/posY.
        float offsetX = scale * (x - downX);
        float offsetY = scale * (y - downY);

        float cos = (float) Math.cos(getRotation() * Math.PI / 180.0);
        float sin = (float) Math.sin(getRotation() * Math.PI / 180.0);
        float tx = offsetX * cos - offsetY * sin;
        float ty = offsetX * sin + offsetY * cos;
        posX += tx;
        posY += ty;
        setX(posX);
        setY(posY);
    }

    void scaleAndRotate(float x, float y) {
        // The pivot is the centre of the stored layout size, using integer division, not the
        // measured width.
        float cX = viewWidth / 2;
        float cY = viewHeight / 2;

        float dist0 = (float) Math.sqrt((downX - cX) * (downX - cX) + (downY - cY) * (downY - cY));
        float dist1 = (float) Math.sqrt((x - cX) * (x - cX) + (y - cY) * (y - cY));

        // Skips a down point exactly at the centre, where the ratio below would divide by zero.
        if(dist0==0) return;

        // The distance ratio multiplies the current zoom; a touch that moves from 100 to 150 px
        // from centre at scale 0.5 gives 0.75, then clamped to 0.01..1.1.
        scale = dist1 * getScaleX() / dist0;
        scale = Math.min(1.1f, Math.max(scale, 0.01f));
        setScaleX(scale);
        setScaleY(scale);


        // Both angles are measured about the centre cX/cY, the pivot the view turns on.
        double r = Math.atan2(y - cY, x - cX) - Math.atan2(downY - cY, downX - cX);
        r = r * 180 / Math.PI;
        // The angle is a step in the already rotated frame, so it is added to the current rotation
        // rather than replacing it.
        r += getRotation();
        setRotation((float) r);

        invalidate();
    }
}
