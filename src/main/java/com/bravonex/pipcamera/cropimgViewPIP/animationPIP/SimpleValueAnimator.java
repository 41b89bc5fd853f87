/*
 * Contract for a timed animation that reports progress to listeners and can be cancelled.
 */
package com.bravonex.pipcamera.cropimgViewPIP.animationPIP;

public interface SimpleValueAnimator {
    void addAnimatorListener(SimpleValueAnimatorListener listener);

    void cancelAnimation();

    boolean isAnimationStarted();

    void startAnimation(long duration);
}
