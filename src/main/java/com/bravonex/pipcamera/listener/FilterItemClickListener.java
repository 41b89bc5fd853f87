/*
 * Callback that passes the chosen photo-filter library Filter object to its handler.
 */
package com.bravonex.pipcamera.listener;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterItemClickListener {

    void onFilterClicked(Filter filter);

}
