package com.melbera.college.storymaker;

import android.view.View;

/**
 * A click on a list row: the view, its position and whether it was a long click.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
