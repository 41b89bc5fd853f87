// Stand-in for the photo filters library's ThumbnailsManager (not served here): the thumbs added
// since the last clear, each made into its filter's preview by processThumbs.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void addThumb(ThumbnailItem thumb) {
        thumbs.add(thumb);
    }

    public static void clearThumbs() {
        thumbs.clear();
    }

    /**
     * The added thumbs, each image replaced by its filter applied to a copy of it; the added list
     * is emptied.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>(thumbs);
        for (ThumbnailItem thumb : processed) {
            thumb.image = thumb.filter.processFilter(thumb.image.copy(Bitmap.Config.ARGB_8888, true));
        }
        thumbs.clear();
        return processed;
    }
}
