// Stand-in for the SmileRating rating bar (com.hsalf.smilerating, not served here): a row of five
// faces, terrible (0) to great (4); tapping one selects it and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    private static final String[] FACES = {":'(", ":(", ":|", ":)", ":D"};
    private OnSmileySelectionListener listener;
    private int selectedSmiley = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < FACES.length; i++) {
            final int smiley = i;
            // Each face is a text label here, whereas the library draws its smileys itself on a
            // canvas.
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setTextSize(24);
            face.setGravity(Gravity.CENTER);
            face.setOnClickListener(v -> select(smiley));
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void select(int smiley) {
        boolean reselected = smiley == selectedSmiley;
        selectedSmiley = smiley;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == smiley);
        }
        if (listener != null) {
            listener.onSmileySelected(smiley, reselected);
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }
}
