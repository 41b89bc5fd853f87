// Stand-in for the photo filters library's ThumbnailsManager (not served here): the thumbs added
// since the last clear, each made into its filter's preview by processThumbs.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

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
     * The added thumbs, each image replaced by its filter applied to a copy of it (drawn on a new
     * bitmap); the added list is emptied.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>(thumbs);
        for (ThumbnailItem thumb : processed) {
            Bitmap copy = Bitmap.createBitmap(thumb.image.getWidth(), thumb.image.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(copy).drawBitmap(thumb.image, 0, 0, null);
            thumb.image = thumb.filter.processFilter(copy);
        }
        thumbs.clear();
        return processed;
    }
}
