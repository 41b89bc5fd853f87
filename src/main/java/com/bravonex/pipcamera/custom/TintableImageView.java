/*
 * Reads android:tint from the XML as a colour state list and, on every drawable state change,
 * applies the colour for the current state as a colour filter, falling back to the list's default
 * colour.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose android:tint colour list follows its state (selected, pressed), e.g. a
 * tab's icon.
 */
public class TintableImageView extends AppCompatImageView {
    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.tint});
        tint = typedArray.getColorStateList(0);
        typedArray.recycle();
        // Called once from the constructor so that the first frame drawn already has the tint.
        drawableStateChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without an android:tint attribute, tint is null and the image is drawn untinted.
        if (tint != null) {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()));
        }
    }
}
