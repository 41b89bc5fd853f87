package com.bravonex.pipcamera.listener;

/**
 * Passes two ints straight through: the tapped position and the one selected before the tap.
 */
public interface PIPStyleMakingClickListener {

    void onFilterClicked(int position, int selectedPos);

}
