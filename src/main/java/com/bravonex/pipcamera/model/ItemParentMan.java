/*
 * Contract for a parent item that exposes its child list and whether it starts expanded.
 */
package com.bravonex.pipcamera.model;

import java.util.List;

public interface ItemParentMan<C> {


    List<C> getChildList();
    boolean isInitiallyExpanded();
}
