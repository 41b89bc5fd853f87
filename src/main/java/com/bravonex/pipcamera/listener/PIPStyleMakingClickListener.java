package com.bravonex.pipcamera.listener;

/**
 * Passes two ints straight through: the selected value and the tab it came from.
 */
public interface PIPStyleMakingClickListener {

    void onFilterClicked(int filter, int tab);

}
