/*
 * Loads the mask catalogue. The JSON asset is read through the application context into a string,
 * and Gson turns that string into a list of MainMaskModel.
 */
package com.melbera.college.storymaker.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbera.college.storymaker.MainApplicationStory;
import com.melbera.college.storymaker.model.MainMaskModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoryMaskUtils {

       public static String getJsonFromAssets() {

        String json = null;
        try {

            InputStream is = MainApplicationStory.getContext().getAssets().open("PipStoryMaker.json");

            // The buffer is sized from available() and filled with one read call, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // On an I/O error the caller gets null instead of the text.
            return null;
        }

        return json;

    }


    public static ArrayList<MainMaskModel> getMaskListForGrid() {

        ArrayList list = null;
        try {

            String jsonString = getJsonFromAssets();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MainMaskModel>>() {
            }.getType();
            // The TypeToken carries the generic element type, so Gson builds MainMaskModel objects
            // rather than plain maps. A null string from the asset read yields a null list.
            list = gson.fromJson(jsonString, type);


        } catch (Exception ex) {
            // Any exception during parsing leaves the list null, so callers must handle a null
            // result.
            Log.e("PANTAG", "");
        }

        return list;

    }

    public static final int[] arrMaskCount = new int[]{1, 1, 1};

}
