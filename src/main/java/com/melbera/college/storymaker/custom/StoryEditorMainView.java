/*
 * Sends touches on the editor surface to one image inside the activity's
 * editor_cut_image_container. On a down it finds the child under the finger or fingers, and
 * childTouched and touchedIndex remember that child across events. Each later event goes to that
 * child's onTouch(MotionEvent) until an up clears the binding. The activity is reached through the
 * static StoryEditorActivity.newPipActivity, which must be set before any touch arrives, and every
 * child that gets hit is cast to StoryMyTouchImageView.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.utils.ScreenUtils;

public class StoryEditorMainView extends RelativeLayout implements View.OnTouchListener {
    /**
     * childTouched is 1 while a gesture is bound to a child and 0 otherwise; touchedIndex holds
     * that child's position in the container and is only read while childTouched is 1.
     */
    int childTouched;
    int touchY;
    int touchedIndex;
    int touchX;

    public StoryEditorMainView(Context context) {
        super(context);
        this.childTouched = 0;
        this.touchedIndex = 0;
    }

    public StoryEditorMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childTouched = 0;
        this.touchedIndex = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // getAction() keeps the pointer-index bits, so the pointer cases below are listed once per
        // encoded index.
        switch (event.getAction()) {
            // 0x100: pointer index 1 encoded in the action. Pointer indexes above 1 are not matched.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN + 0x100:
                // Every new finger hides the pop-up menu and the sticker view before any hit test.
                StoryEditorActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
                StoryEditorActivity.newPipActivity.disableStickerView();
                // With two fingers, the gesture is bound only when both land on the same child.
                // Otherwise the earlier binding stays: if finger one was bound to child 2 and
                // finger two lands on child 3, events keep going to child 2.
                if (pointerCount >= 2) {
                    Point fingerPoint1 = new Point((int) event.getX(0), (int) event.getY(0));
                    Point fingerPoint2 = new Point((int) event.getX(1), (int) event.getY(1));
                    int childIndex1 = childIndexAt(fingerPoint1);
                    if (childIndex1 >= 0) {
                        int childIndex2 = childIndexAt(fingerPoint2);
                        if (childIndex1 == childIndex2) {
                            this.childTouched = 1;
                            this.touchedIndex = childIndex2;
                        }
                    }
                } else {
                    this.touchX = (int) event.getX();
                    this.touchY = (int) event.getY();
                    int childIndex = childIndexAt(new Point(this.touchX, this.touchY));
                    if (childIndex >= 0) {
                        this.childTouched = 1;
                        this.touchedIndex = childIndex;
                    } else {
                        this.childTouched = 0;
                        this.touchedIndex = childIndex;
                    }
                }
                // A bound child receives this down event here and receives it again from the block
                // after the switch.
                if (this.childTouched == 1) {
                    StoryMyTouchImageView touchedChild = (StoryMyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedIndex);
                    touchedChild.onTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_UP + 0x100:
                // The up is forwarded before childTouched is cleared, so the child sees it once
                // and the block after the switch skips it.
                if (this.childTouched == 1) {
                    StoryMyTouchImageView touchedChild = (StoryMyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedIndex);
                    touchedChild.onTouch(event);
                }
                this.childTouched = 0;
                break;
        }
        // Moves, cancels and any action not listed above reach the bound child only through this
        // block.
        if (this.childTouched == 1) {
            StoryMyTouchImageView touchedChild = (StoryMyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedIndex);
            touchedChild.onTouch(event);
        }
        this.touchX = (int) event.getX();
        this.touchY = (int) event.getY();
        // Returning true claims the whole gesture, so the move and up events of this gesture keep
        // arriving here.
        return true;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // As a listener callback this skips the override above and uses RelativeLayout's own
        // handling.
        return super.onTouchEvent(event);
    }

    // Index of the first child under the point, or -1
    int childIndexAt(Point srcPoint) {
        // Children are checked from index 0 upward, so where children overlap, the lowest index,
        // which is the one drawn first, wins.
        for (int i = 0; i < StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildCount(); i++) {
            if (ScreenUtils.isPointerUnderView(StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(i), srcPoint)) {
                return i;
            }
        }
        return -1;
    }
}
