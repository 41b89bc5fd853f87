/*
 * Relative endpoint paths that ServerManager passes to AppRestClient, which appends each one
 * directly to the base URL.
 */
package com.melbera.college.storymaker.server;

public class AppConstants {

    public static final String category = "category";
    public static final String storie = "storie";
    public static final String sticker = "sticker";
    public static final String latest = "latest";
    public static final String populars = "populars";
    public static final String view = "view";
    public static final String download = "download";
}
