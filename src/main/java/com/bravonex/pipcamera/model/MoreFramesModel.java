/*
 * Mutable holder for one frame entry: a downloaded flag, an int sticker value, and three image
 * path strings for the icon, mask and frame. The fields are public and also have plain getters and
 * setters, so writing a field directly or calling its setter changes the same state.
 */
package com.bravonex.pipcamera.model;

public class MoreFramesModel {
    /**
     * Stays false until setDownloaded is called or the field is written directly.
     */
    public boolean isDownloaded;
    public int sticker;
    public String iconImagePath, maskImagePath, frameImagePath;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }


    public String getIconImagePath() {
        return iconImagePath;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public String getMaskImagePath() {
        return maskImagePath;
    }

    public void setMaskImagePath(String maskImagePath) {
        this.maskImagePath = maskImagePath;
    }

    public String getFrameImagePath() {
        return frameImagePath;
    }

    public void setFrameImagePath(String frameImagePath) {
        this.frameImagePath = frameImagePath;
    }
}
