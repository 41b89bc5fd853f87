/*
 * Measures this image view with the width spec in place of the height spec, so the height is
 * resolved under the width's constraint.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class StorySquareImageView extends AppCompatImageView {
    public StorySquareImageView(Context context) {
        super(context);
    }

    public StorySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorySquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Override onMeasure method
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With an exact width of 300px, both sides are measured as 300px, whatever the parent
        // asked for the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
