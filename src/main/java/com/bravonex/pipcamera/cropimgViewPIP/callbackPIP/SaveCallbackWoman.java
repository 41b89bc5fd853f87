/*
 * Save callback: success gives the output Uri, and failure comes through onError.
 */
package com.bravonex.pipcamera.cropimgViewPIP.callbackPIP;

import android.net.Uri;

public interface SaveCallbackWoman extends CallbackWoman {
    void onSuccess(Uri outputUri);
}
