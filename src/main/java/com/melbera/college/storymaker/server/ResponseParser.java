/*
 * Turns server JSON objects into model objects with Gson. The list and single-mask methods first
 * take the array under the "data" key with org.json and give only that to Gson. The sticker and
 * response methods map the whole object. Each model method returns null instead of throwing when
 * the exception it catches occurs, so callers must check for null. parseResult separately maps a
 * plain text reply to the SUCCESS or FAILURE code.
 */
package com.melbera.college.storymaker.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbera.college.storymaker.model.CategoryListModel;
import com.melbera.college.storymaker.model.MaskModel;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.model.StickerResponseModel;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static final String ATTRIBUTE_KEY_DATA = "data";

    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;

    /**
     * A missing "data" key, or a value there that is not an array, raises JSONException and the
     * method returns null; only that exception is caught, so a Gson mapping error still propagates
     * to the caller.
     */
    public static List<CategoryListModel> getCategoryList(JSONObject response) {
        List<CategoryListModel> categoryList = null;

        try {
            String dataStr = response.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, which List.class
            // alone would lose.
            Type dataType = new TypeToken<List<CategoryListModel>>() {
            }.getType();
            categoryList = gson.fromJson(dataStr, dataType);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return categoryList;
    }

    /**
     * Catches any exception, so malformed input yields null; the object is turned back into text
     * so that Gson maps all of it, not just "data".
     */
    public static StickerResponseModel getAllStickerList(JSONObject response) {
        StickerResponseModel stickerResponse = null;

        try {
            Gson gson = new Gson();
            Type dataType = new TypeToken<StickerResponseModel>() {
            }.getType();
            stickerResponse = gson.fromJson(response.toString(), dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stickerResponse;
    }

    /**
     * Follows the same rules as getCategoryList, with MaskModel as the element type.
     */
    public static List<MaskModel> getMaskModelList(JSONObject response) {
        List<MaskModel> maskList = null;

        try {
            String dataStr = response.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Gson gson = new Gson();
            Type dataType = new TypeToken<List<MaskModel>>() {
            }.getType();
            maskList = gson.fromJson(dataStr, dataType);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return maskList;
    }

    /**
     * Maps only the element at position. A position outside 0 to length minus one makes
     * JSONArray.get throw JSONException, so asking for position 5 in a three-element array returns
     * null.
     */
    public static MaskModel getMaskModel(JSONObject response, int position) {
        MaskModel maskModel = null;

        try {

            JSONArray jsonArray = response.getJSONArray(ATTRIBUTE_KEY_DATA);
            String dataStr = jsonArray.get(position).toString();
            Gson gson = new Gson();
            Type dataType = new TypeToken<MaskModel>() {
            }.getType();
            maskModel = gson.fromJson(dataStr, dataType);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return maskModel;
    }


    /**
     * Only the exact text "1" gives SUCCESS. Replies such as "1 ", "01" or "true" give FAILURE,
     * and a null argument throws NullPointerException.
     */
    public static int parseResult(String responseText) {
        int status = FAILURE;

        if (responseText.equals("1")) {
            status = SUCCESS;
        }

        return status;
    }

    /**
     * Maps the whole object like getAllStickerList, and any exception caught during mapping leaves
     * the result null.
     */
    public static Response parseResponseModel(JSONObject response) {
        Response responseModel = null;

        try {
            Gson gson = new Gson();
            Type dataType = new TypeToken<Response>() {
            }.getType();
            responseModel = gson.fromJson(response.toString(), dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseModel;
    }


}
