/*
 * Serializable Gson model that pairs a category name with its list of MaskModel entries, read from
 * the JSON keys "category" and "mask". The list stays null when the key is absent.
 */
package com.melbera.college.storymaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainMaskModel implements Serializable {
    @Expose
    @SerializedName("mask")
    private List<MaskModel> mask = null;
    @Expose
    @SerializedName("category")
    private String category;

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<MaskModel> getMask() {
        return this.mask;
    }

    public void setMask(List<MaskModel> mask) {
        this.mask = mask;
    }
}
