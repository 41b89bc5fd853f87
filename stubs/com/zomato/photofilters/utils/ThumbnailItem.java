// Stand-in for the photo filters library's ThumbnailItem (not served here): a filter's name, the
// filter and its thumbnail picture.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter = new Filter();
}
