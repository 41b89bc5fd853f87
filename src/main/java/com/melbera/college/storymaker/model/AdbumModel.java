package com.melbera.college.storymaker.model;

/**
 * One gallery album: a folder of photos, its name, how many photos it holds and its newest photo's
 * path (the album cover).
 */
public class AdbumModel {
    public String title;
    public int imgCount;
    public String imgUri;
    public String folderPath;
}
