/*
 * Reads and writes the stored count of more frames under Constants.MORE_FRAME_SIZE, reading 0
 * until a value is set.
 */
package com.bravonex.pipcamera.support;

import com.melbera.college.storymaker.support.SharedPreferencesHelper;

public class UserHelper {
    public static int getMoreFrameSize() {
        return SharedPreferencesHelper.getInstance().getInt(Constants.MORE_FRAME_SIZE, 0);
    }

    public static void setMoreFrameSize(int size) {
        SharedPreferencesHelper.getInstance().setInt(Constants.MORE_FRAME_SIZE, size);
    }
}
