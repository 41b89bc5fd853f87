/*
 * Holds a map from string keys to lists of strings; the setter keeps a reference to the given map
 * and does not copy it.
 */
package com.melbera.college.storymaker.model;

import java.util.HashMap;
import java.util.List;

public class StickerDatum {
    HashMap<String, List<String>> arrayListHashMap;

    public HashMap<String, List<String>> getArrayListHashMap() {
        return this.arrayListHashMap;
    }

    public void setArrayListHashMap(HashMap<String, List<String>> arrayListHashMap) {
        this.arrayListHashMap = arrayListHashMap;
    }
}
