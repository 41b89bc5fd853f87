/*
 * Callback that receives only the position of a clicked item.
 */
package com.melbera.college.storymaker.listener;

public interface StoryMainItemClickListener {


    public void onItemClick(int position);


}
