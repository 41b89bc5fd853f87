/*
 * Callback for a tap on a list item, given both the tapped view and its position.
 */
package com.melbera.college.storymaker.listener;

import android.view.View;

public interface StoryCustomItemClickListenerPIP {

	public void onItemClick(View v, int position);
}
