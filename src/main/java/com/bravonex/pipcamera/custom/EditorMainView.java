/*
 * Routes touches on the editor area to the MyTouchImageView child of the activity's
 * editor_cut_image_container under the finger, calling its onTouch(MotionEvent). A down hides the
 * pop menu, disables the sticker view and picks the child. Later events go to that child until an
 * up. touchingChild and touchedIndex carry the choice between events.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravonex.pipcamera.activity.NewPipActivity;
import com.melbera.college.storymaker.utils.ScreenUtils;

public class EditorMainView extends RelativeLayout implements View.OnTouchListener {
    int touchY;
    int touchX;
    int touchingChild = 0;
    int touchedIndex = 0;

    public EditorMainView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }
    public EditorMainView(Context context) {
        super (context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int countPointer = event.getPointerCount();
        // getAction is not masked, so only pointer indices 0 and 1 match the pointer cases. A
        // third pointer's down or up falls to default and is still forwarded to the chosen child.
        switch (event.getAction()) {
            // 터치한 경우
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // 0x100: pointer index 1 encoded in the action
            case MotionEvent.ACTION_POINTER_DOWN + 0x100:
            // 스타일 스티커 메뉴 뷰 숨기기
                NewPipActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
            // 스티커 컨트롤 사용 불능
                NewPipActivity.newPipActivity.disableStickerView();

            if (countPointer >= 2) {
                Point point1 = new Point((int)event.getX(0), (int)event.getY(0));
                Point point2 = new Point((int)event.getX(1), (int)event.getY(1));
                int index1 = childIndexAt (point1);
                int index2 = childIndexAt (point2);
                // A two-finger down picks a child only when both fingers are over the same one;
                // otherwise the earlier choice stands.
                if (index1 >= 0     && index1 == index2) {
                    touchingChild = 1;
                    touchedIndex = index1;
                }
            }
            else {
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                int index = childIndexAt (new Point(touchX, touchY));
                if (index >= 0) {
                    touchingChild = 1;
                    touchedIndex = index;
                }
                else {
                    // With no child under the finger, touchedIndex holds -1 and the gesture
                    // reaches no image.
                    touchingChild = 0;
                    touchedIndex = index;
                }
            }
                // Down events reach the picked child once, after the switch.
                break;
            case MotionEvent.ACTION_POINTER_UP + 0x100:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (touchingChild == 1)
                    ((MyTouchImageView)NewPipActivity.newPipActivity.editor_cut_image_container.getChildAt(touchedIndex)).onTouch(event);
                // Cleared so the shared forward below skips this event. Lifting one of two fingers
                // also ends routing, so the remaining finger's moves reach no child.
                touchingChild = 0;
                break;
            default:
                break;
        }
        // Down, move and other actions reach the child picked on down, so one child keeps the
        // whole gesture.
        if (touchingChild == 1)
            ((MyTouchImageView)NewPipActivity.newPipActivity.editor_cut_image_container.getChildAt(touchedIndex)).onTouch(event);

        touchX = (int)event.getX();
        touchY = (int)event.getY();
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hands the event to RelativeLayout's default handling, without the routing in
        // onTouchEvent.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Returns the first child index, in container order, for which ScreenUtils.isPointerUnderView
     * accepts the point. Returns -1 when none does or the container is empty.
     */
    int childIndexAt (Point point) {
        int tempIndex = -1;
        for (int i = 0; i < NewPipActivity.newPipActivity.editor_cut_image_container.getChildCount(); i++)
            if (ScreenUtils.isPointerUnderView(NewPipActivity.newPipActivity.editor_cut_image_container.getChildAt(i), point)) {
                tempIndex = i;
                break;
            }
        return tempIndex;
    }
}
