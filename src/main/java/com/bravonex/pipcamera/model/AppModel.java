package com.bravonex.pipcamera.model;

/**
 * The remote config's "pip_camera" JSON: the sticker base URL and the story server's base with
 * its relative paths.
 */
public class AppModel {
    private String pip_sticker;
    private String base;
    private String s_Zip;
    private String s_thumb;
    private String s_sticker;
    private String s_api;
    private String s_frame_back;

    public String getPip_sticker() {
        return pip_sticker;
    }

    public String getBase() {
        return base;
    }

    public String getS_Zip() {
        return s_Zip;
    }

    public String getS_thumb() {
        return s_thumb;
    }

    public String getS_sticker() {
        return s_sticker;
    }

    public String getS_api() {
        return s_api;
    }

    public String getS_frame_back() {
        return s_frame_back;
    }
}
