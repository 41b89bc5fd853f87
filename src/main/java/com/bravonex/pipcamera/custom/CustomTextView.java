/*
 * Gives a text view a font from its layout's font-name attribute. The name is looked up under the
 * app's fonts asset folder. When no name is set, it falls back to MyUtils.getTypeFace. A view
 * built without attributes keeps the default typeface.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.utils.MyUtils;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(attributeSet);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet);

    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute of the CustomTextView styleable, a file name relative
            // to fonts/. For example, x.ttf loads fonts/x.ttf, and Typeface.createFromAsset throws
            // if that asset is absent.
            String fontName = typedArray.getString(0);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } else {
                setTypeface(MyUtils.getTypeFace(getContext(), 7));
            }
            // The TypedArray is recycled on both branches once the attribute has been read.
            typedArray.recycle();
        }
    }
}
