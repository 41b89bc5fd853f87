package com.melbera.college.storymaker.model;

import java.io.Serializable;

/**
 * One story template of the server: its zip, its thumbnail and whether it is premium
 * (isFeature 1).
 */
public class MaskModel implements Serializable {
    private int id;
    private String zip;
    private String thubnail;
    private int isFeature;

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
}
