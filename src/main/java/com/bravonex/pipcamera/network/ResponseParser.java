/*
 * Converts an org.json object into an OnlineMoreFramesModel by serializing it back to a JSON
 * string and letting Gson map that string.
 */
package com.bravonex.pipcamera.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.pipcamera.model.OnlineMoreFramesModel;

import org.json.JSONObject;

public class ResponseParser {
    public static OnlineMoreFramesModel parseOnlineJsonObject(JSONObject jsonObject) {
        String response = jsonObject.toString();
        Gson gson = new Gson();
        // The anonymous TypeToken supplies the target type; for a non-generic class this acts the
        // same as passing the class itself.
        OnlineMoreFramesModel onlineMoreFramesModel = gson.fromJson(response, new TypeToken<OnlineMoreFramesModel>() {
        }.getType());
        return onlineMoreFramesModel;
    }
}
