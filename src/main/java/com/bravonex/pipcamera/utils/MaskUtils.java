package com.bravonex.pipcamera.utils;

import com.bravonex.pipcamera.MainApplication;
import com.bravonex.pipcamera.model.MaskModel;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The collage frames, from the catalogue assets/collage_masks.json: groups in display order (group 0
 * the "Magazine" category 10, then group g category g - 1, with g photo slots), each a list of slot
 * layouts (maskParam: left, top, width, height per slot, as fractions of the editor). A mask's
 * index in its group is its number on the content server.
 */
public class MaskUtils {
    private static final String[][] maskParams;
    /** How many masks each group holds. */
    public static final int[] arrMaskCount;

    static {
        String[][] params = new String[0][];
        try (InputStream in = MainApplication.getContext().getAssets().open("collage_masks.json")) {
            JSONArray groups = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            params = new String[groups.length()][];
            for (int i = 0; i < groups.length(); i++) {
                JSONArray masks = groups.getJSONArray(i);
                params[i] = new String[masks.length()];
                for (int j = 0; j < masks.length(); j++) {
                    params[i][j] = masks.getString(j);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        maskParams = params;
        arrMaskCount = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            arrMaskCount[i] = params[i].length;
        }
    }

    /** The category of the masks in this group. */
    private static int category(int group) {
        return group == 0 ? 10 : group - 1;
    }

    /** One list of masks per group, in display order; empty when the catalogue can't be read. */
    public static ArrayList<ArrayList<MaskModel>> getMaskListForGrid() {
        ArrayList<ArrayList<MaskModel>> maskList = new ArrayList<>();
        for (int i = 0; i < maskParams.length; i++) {
            ArrayList<MaskModel> group = new ArrayList<>();
            for (int j = 0; j < arrMaskCount[i]; j++) {
                group.add(new MaskModel(category(i), j));
            }
            maskList.add(group);
        }
        return maskList;
    }

    /** The slot layout of mask maskPos of category maskCatPos, or null when the catalogue has none. */
    public static String getMaskParam(int maskCatPos, int maskPos) {
        for (int i = 0; i < maskParams.length; i++) {
            if (category(i) == maskCatPos && maskPos >= 0 && maskPos < maskParams[i].length) {
                return maskParams[i][maskPos];
            }
        }
        return null;
    }
}
