package com.bravonex.pipcamera.utils;

import android.content.Context;
import android.net.Uri;

import com.melbera.college.storymaker.utils.FileUtils;

import java.net.URISyntaxException;

public class PathUtil {
    /**
     * The file path behind a file or media Uri, or null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        return FileUtils.getInstance().getUriToPath(context, uri);
    }
}
