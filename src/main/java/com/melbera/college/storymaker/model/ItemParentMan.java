/*
 * Generic parent item that says whether it starts expanded and supplies its children of type C.
 */
package com.melbera.college.storymaker.model;

import java.util.List;

public interface ItemParentMan<C> {
    boolean isInitiallyExpanded();

    List<C> getChildList();

}
