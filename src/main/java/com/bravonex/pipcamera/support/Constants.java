/*
 * Defines shared string and integer constants, held in one class so every user spells them the
 * same way. ATTRIBUTE_BASEU is the SharedPreferences key whose stored value
 * DownloadAudioFileFromURL puts in front of its download path. MORE_FRAME_SIZE is the key
 * UserHelper reads and writes.
 */
package com.bravonex.pipcamera.support;

public class Constants {

    public static final String KEY_FROM = "gallery";
    public static final String PIP_ICON_FILE_NAME = "i";
    public static final String PIP_FRAME_FILE_NAME = "f";
    public static final String PIP_MASK_FILE_NAME = "fm";
    public static final String KEY_ICON = "Icon";
    public static final String KEY_FRAME = "Frame";
    public static final String KEY_INTERNET = "Internet";
    public static final String KEY_MASK = "Mask";
    public static final String KEY_JPG = ".jpg";
    public static final String KEY_PNG = ".png";
    public static final String KEY_URI_IMAGE = "uriImage";
    public static final String KEY_ON = "ON";
    public static final String KEY_OFF = "OFF";
    public static final String KEY_SELECTED_IMAGE_PATH = "selectedImagePath";
    public static final String KEY_NEED_CROP = "CropReq";
    /**
     * The download task reads this key once, in its constructor, so a base URL stored later does
     * not affect a task that already exists.
     */
    public static final String ATTRIBUTE_BASEU = "baseUrl";
    public static final String KEY_TRANDING_POSITION = "TrandingPos";
    public static final String KEY_SELECTED_PIP_STYLE = "Style";
    public static final String KEY_SELECTED_POSITION = "PositionFrame";


    /**
     * Each segment has a leading and a trailing slash, so it can sit directly between a base URL
     * and a file name when they are joined.
     */
    public static final String IMAGE_URL_ONLINE_FRAME_FRAME = "/PIPOnline/frame/";
    public static final String IMAGE_URL_ONLINE_FRAME_ICON = "/PIPOnline/icon/";
    public static final String IMAGE_URL_ONLINE_FRAME_MASK = "/PIPOnline/mask/";

    public static final String KEY_FILE_NAME_FRAME_ICON = "iOnline";
    public static final String KEY_FILE_NAME_FRAME_FRAME_FILE = "onlineFrame";
    public static final String KEY_FILE_NAME_FRAME_MASK_FILE = "onlineMask";
    public static final int PIP_CATEGORY_SIZE = 34;
    public static final String ATTR_RATE_US = "rateUsAttr";
    public static final String ATTR_MORE_FRAME_DATA = "MoreFrameData";
    /**
     * UserHelper falls back to 0 when nothing is stored under this key.
     */
    public static final String MORE_FRAME_SIZE = "sizeMoreFrames";
    public static final String KEY_FROM_MAIN = "FromMain";
    public static final String KEY_FROM_MAIN_PIP_POSITION = "positionPIPStyle";
    public static final String KEY_POSITION_SHORTING = "shortingPositionByName";
    public static final String PIP_STORY = "PIPStory";


}
