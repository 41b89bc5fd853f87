/*
 * Load callback: success carries no data, and failure comes through onError.
 */
package com.bravonex.pipcamera.cropimgViewPIP.callbackPIP;

public interface LoadCallbackWoman extends CallbackWoman {
    void onSuccess();
}
