/*
 * Two callbacks, one for an item click and one for an ads click, each taking a position.
 */
package com.melbera.college.storymaker.listener;

public interface StoryonStoryClickListener {


    public void onItemClick(int position);

    public void onAdsClick(int position);
}
