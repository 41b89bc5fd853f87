/*
 * Crop result callback that gets the cropped Bitmap, or an error through onError.
 */
package com.bravonex.pipcamera.cropimgViewPIP.callbackPIP;

import android.graphics.Bitmap;

public interface CropCallbackWoman extends CallbackWoman {
    void onSuccess(Bitmap cropped);
}
