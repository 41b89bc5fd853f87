/*
 * Mutable pair of an int sticker value and a sticker image string, with public fields and matching
 * getters and setters.
 */
package com.bravonex.pipcamera.model;

public class StickerModelMan {


    public int sticker;
    public String stickerImage;

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String originalImagePath) {
        this.stickerImage = originalImagePath;
    }
}
