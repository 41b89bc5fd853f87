/*
 * Gives this text view a font loaded from the app's assets when it is inflated with attributes:
 * the fontText attribute names a file under fonts/, and a fixed default file is used when the
 * attribute is absent. A view built with only a Context gets null attributes, so it keeps the
 * platform default typeface.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melbera.college.storymaker.R;

public class StoryCustomTextView extends AppCompatTextView {

    public StoryCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    public StoryCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StoryCustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StoryCustomTextView);
            String fontName = a.getString(R.styleable.StoryCustomTextView_fontText);
            if (fontName != null) {
                // The attribute value is appended to "fonts/" as it stands, so it must include the
                // extension; for example, X.ttf loads fonts/X.ttf, and a missing asset makes
                // createFromAsset throw during inflation.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }else {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
                setTypeface(myTypeface);
            }
            // Recycling returns the shared TypedArray, so it has to come after the last read from
            // it.
            a.recycle();
        }
    }
}
