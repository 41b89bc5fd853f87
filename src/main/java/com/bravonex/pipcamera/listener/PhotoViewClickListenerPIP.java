/*
 * Callback that reports a photo tap as a single string value.
 */
package com.bravonex.pipcamera.listener;

public interface PhotoViewClickListenerPIP {

    void onPhotoClick(String data);

}
