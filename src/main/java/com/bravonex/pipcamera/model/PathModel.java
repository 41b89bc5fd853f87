package com.bravonex.pipcamera.model;

import java.io.Serializable;

/**
 * One PIP style image: a downloaded file's path, or "offLine" with a bundled drawable id.
 */
public class PathModel implements Serializable {
    private final String pathString;
    private final int pathInt;

    public PathModel(String pathString, int pathInt) {
        this.pathString = pathString;
        this.pathInt = pathInt;
    }

    public String getPathString() {
        return pathString;
    }

    public int getPathInt() {
        return pathInt;
    }
}
