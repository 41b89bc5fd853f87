package com.bravonex.pipcamera.listener;

/**
 * Callback that reports a chosen style by its int position only.
 */
public interface PIPStyleClickListener {

    void onFilterClicked(int position);

}
