package com.bravonex.pipcamera.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's online frames ("array": their icon URLs), read and stored as JSON with Gson.
 */
public class OnlineMoreFramesModel {
    private List<String> array = new ArrayList<>();

    public List<String> getArray() {
        return array;
    }
}
