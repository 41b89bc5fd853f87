/*
 * Base callback for crop-view operations, receiving the error when one fails.
 */
package com.bravonex.pipcamera.cropimgViewPIP.callbackPIP;

public interface CallbackWoman {
    void onError(Throwable e);
}
