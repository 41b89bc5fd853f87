package com.melbera.college.storymaker;

import android.content.Context;

import com.bravonex.pipcamera.MainApplication;

/**
 * The story maker runs inside the PIP camera app, whose Application holds the Context.
 */
public class MainApplicationStory {
    public static Context getContext() {
        return MainApplication.getContext();
    }
}
