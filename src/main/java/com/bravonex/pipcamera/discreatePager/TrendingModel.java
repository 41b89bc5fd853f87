/*
 * Plain data holder for a trending item: an image resource id, a PIP position and a PIP type
 * string, with public fields and matching getters and setters.
 */
package com.bravonex.pipcamera.discreatePager;

public class TrendingModel {

    public int ImageIcon;
    public int PIPPosition;
    public String PIPType;

    public String getPIPType(){
        return PIPType;
    }

    public void setPIPType(String PIPType){
        this.PIPType = PIPType;
    }

    public int getImageIcon() {
        return ImageIcon;
    }

    public void setImageIcon(int imageIcon) {
        ImageIcon = imageIcon;
    }

    public int getPIPPosition() {
        return PIPPosition;
    }

    public void setPIPPosition(int PIPPosition)
    {
        this.PIPPosition = PIPPosition;
    }
}
