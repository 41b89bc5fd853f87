/*
 * Identifies a mask by a category position and a position within that category, and builds its
 * names from that pair. The constructor stores both values and fills maskParam through MaskUtils.
 * The thumbnail address joins the stored baseUrl preference with a fixed folder, while the
 * foreground image path is relative.
 */
package com.bravonex.pipcamera.model;

import com.bravonex.pipcamera.utils.MaskUtils;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

public class MaskModel {
    public int maskCatPos, maskPos;
    public String zipUrl;
    public String maskParam;

    public MaskModel(int maskCatPos, int maskPos){
        this.maskCatPos = maskCatPos;
        this.maskPos = maskPos;
        this.maskParam = MaskUtils.getMaskParam(maskCatPos, maskPos);
    }

    public String getMaskThumbnailUrl() {
        // If no baseUrl is stored, the default is empty, so the result starts at /PIPCollage/. For
        // example, category 2 and position 5 give .../PIPCollage/2_5_preview.png.
        return SharedPreferencesHelper
                .getInstance()
                .getString(
                        "baseUrl",
                        "")
                + "/PIPCollage/"
                + maskCatPos+"_"+maskPos+"_preview.png";
    }

    public int getMaskCatPos() {
        return maskCatPos;
    }

    public int getMaskPos() {
        return maskPos;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getMaskFGImg() {
        return "images/mask/"+maskCatPos+"_"+maskPos+"_fg.png";
    }

    @Override
    public String toString() {
        // Uses a hyphen, as in 2-5, where the file names use an underscore.
        return maskCatPos+"-"+maskPos;
    }
}
