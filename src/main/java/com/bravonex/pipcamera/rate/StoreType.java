package com.bravonex.pipcamera.rate;

/**
 * Selects which app store the rate dialog's positive button opens.
 */
public enum StoreType {
    GOOGLEPLAY, AMAZON
}
