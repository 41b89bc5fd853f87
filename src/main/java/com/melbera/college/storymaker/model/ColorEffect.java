/*
 * Mutable holder for a color value and three integer positions for hue, saturation and alpha. The
 * no-argument constructor leaves all four at zero, while the other constructor and the setters
 * store whatever they are given. No range checks are made, so keeping the positions consistent
 * with the color is up to the caller.
 */
package com.melbera.college.storymaker.model;

public class ColorEffect {
    private int color;
    private int huePosition;
    private int saturationPosition;
    private int alphaPosition;

    public ColorEffect() {
    }

    public ColorEffect(int color, int huePosition, int saturationPosition, int alphaPosition) {
        this.color = color;
        this.huePosition = huePosition;
        this.saturationPosition = saturationPosition;
        this.alphaPosition = alphaPosition;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHuePosition() {
        return this.huePosition;
    }

    public void setHuePosition(int huePosition) {
        this.huePosition = huePosition;
    }

    public int getSaturationPosition() {
        return this.saturationPosition;
    }

    public void setSaturationPosition(int saturationPosition) {
        this.saturationPosition = saturationPosition;
    }

    public int getAlphaPosition() {
        return this.alphaPosition;
    }

    public void setAlphaPosition(int alphaPosition) {
        this.alphaPosition = alphaPosition;
    }
}
