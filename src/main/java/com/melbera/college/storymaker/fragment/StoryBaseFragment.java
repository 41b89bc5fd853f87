package com.melbera.college.storymaker.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The story maker's fragments: mActivity is the host screen, set when the fragment is attached.
 */
public class StoryBaseFragment extends Fragment {
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }
}
