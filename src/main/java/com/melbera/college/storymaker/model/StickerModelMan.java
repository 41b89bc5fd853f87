/*
 * Pairs an int sticker value with an image string; the fields are public, so they can be changed
 * directly as well as through the accessors.
 */
package com.melbera.college.storymaker.model;

public class StickerModelMan {
    public int sticker;
    public String stickerImage;

    public int getSticker() {
        return this.sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public String getStickerImage() {
        return this.stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }
}
