package com.melbera.college.storymaker.model;

import java.io.Serializable;

/**
 * One story template of the server: its zip, its thumbnail and whether it is premium
 * (isFeature 1), and its photo slots: maskParam holds left, top, width and height of each slot as
 * fractions of the 9:16 story, four comma-separated values per slot.
 */
public class MaskModel implements Serializable {
    private int id;
    private String zip;
    private String thubnail;
    private int isFeature;
    private String maskParam;

    public int getId() {
        return id;
    }

    public String getZip() {
        return zip;
    }

    public String getThubnail() {
        return thubnail;
    }

    public int getIsFeature() {
        return isFeature;
    }

    public String getMaskParam() {
        return maskParam;
    }
}
