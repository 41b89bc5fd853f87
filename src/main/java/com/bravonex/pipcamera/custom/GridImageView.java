/*
 * Image view that reports its measured size to an optional listener after each measure pass, so a
 * caller can size other content from it.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GridImageView extends AppCompatImageView {
    public interface CustomMeasureListener {
        void onMeasure(int width, int height);
    }

    private CustomMeasureListener measureListener;

    public GridImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GridImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setOnMeasureListener(CustomMeasureListener measureListener){
        this.measureListener = measureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure so the measured sizes hold this pass's result. It may fire
        // several times per layout, and nothing runs while no listener is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null){
            measureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
