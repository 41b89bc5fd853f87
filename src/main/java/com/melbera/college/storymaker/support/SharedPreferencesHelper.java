/*
 * Gives the whole app one named private preferences file through a shared instance that holds no
 * state of its own. Each read or write looks the file up again from the application's static
 * context.
 */
package com.melbera.college.storymaker.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbera.college.storymaker.MainApplicationStory;

/**
 * One preferences file for the whole app, reached without a Context.
 */
public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "pip_camera_preferences";
    private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();

    public static SharedPreferencesHelper getInstance() {
        return instance;
    }

    /**
     * Looked up on each call, so the context is needed only when a value is used, not when the
     * instance is built at class load.
     */
    private SharedPreferences preferences() {
        return MainApplicationStory.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() saves in the background, and a get right after it already sees the new value in
        // memory.
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
