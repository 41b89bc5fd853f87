/*
 * Receives start, per-update scale value and finish events from an animator.
 */
package com.bravonex.pipcamera.cropimgViewPIP.animationPIP;

public interface SimpleValueAnimatorListener {
    void onAnimationStarted();

    void onAnimationUpdated(float scale);

    void onAnimationFinished();
}
