/*
 * A mutable holder filled through its setters, which exposes its stickers through ItemParentMan as
 * a category that starts collapsed.
 */
package com.bravonex.pipcamera.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker category: its name and its stickers.
 */
public class StickerItemParentModelMan implements ItemParentMan<StickerModelMan> {
    private String parentText;
    /**
     * Starts as an empty list, so getChildList returns an empty list, not null, before the setter
     * runs; the setter stores whatever list it is given.
     */
    private List<StickerModelMan> childItemList = new ArrayList<>();

    public void setChildItemList(List<StickerModelMan> childItemList) {
        this.childItemList = childItemList;
    }

    public void setParentText(String parentText) {
        this.parentText = parentText;
    }

    public String getParentText() {
        return parentText;
    }

    @Override
    public List<StickerModelMan> getChildList() {
        return childItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
