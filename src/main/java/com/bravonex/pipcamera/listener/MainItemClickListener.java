/*
 * Callback that reports a clicked item by its position alone, without a view.
 */
package com.bravonex.pipcamera.listener;

public interface MainItemClickListener {

    void onItemClick(int position);

}
