package com.melbera.college.storymaker.model;

import java.util.HashMap;
import java.util.List;

/**
 * The story server's sticker answer: each entry maps a category to its sticker file names.
 */
public class StickerResponseModel extends Response {
    private List<HashMap<String, List<String>>> data;

    public List<HashMap<String, List<String>>> getData() {
        return data;
    }
}
