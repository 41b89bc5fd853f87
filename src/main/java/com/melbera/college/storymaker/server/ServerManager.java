/*
 * Wraps each server endpoint in a static method that first checks connectivity and then posts a
 * JSON body to a path from AppConstants through AppRestClient.postOkHttp. If neither a Wi-Fi nor a
 * mobile network is connected, the method shows a long Toast built from the given string resource,
 * and the response handler is never called, not even onStart. Numeric arguments are written into
 * the body as strings. The handler receives its result on the Activity's UI thread.
 */
package com.melbera.college.storymaker.server;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {


    /**
     * Returns true for a null context without checking anything. Otherwise it scans every network
     * the ConnectivityManager reports and returns true if one whose type name is WIFI or MOBILE,
     * ignoring case, is connected; a connected network with any other type name does not count.
     */
    public static boolean isInternetConnected(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        boolean connectionwifi = false;
        boolean connectionnetwork = false;
        // The loop sets flags instead of returning early, and the flags are combined only after
        // every network has been checked.
        for (NetworkInfo networkInfo : networkInfos) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected())
                    connectionwifi = true;
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected())
                    connectionnetwork = true;
            }
        }
        if (connectionwifi == false && connectionnetwork == false) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Posts an empty JSON object to the category path; connection_error_id must be a string
     * resource id, because it is passed to getString.
     */
    public static void getCategory(final int connection_error_id, final Activity context, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            AppRestClient.postOkHttp(context, AppConstants.category, jsonBody, responseHandler);
        } else {
            // When offline the request is dropped, not queued, so any loading state the caller set
            // up gets no callback to end it.
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like getCategory, posting an empty object to the sticker path.
     */
    public static void getSticker(final int connection_error_id, final Activity context, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            AppRestClient.postOkHttp(context, AppConstants.sticker, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The page is stored as a string, so pageNo 3 is sent as {"page":"3"}; if put fails the error
     * is only logged and the request is still sent.
     */
    public static void getLatest(final int connection_error_id, final Activity context, int pageNo, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("page", "" + pageNo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRestClient.postOkHttp(context, AppConstants.latest, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Works like getLatest, with the populars path.
     */
    public static void getPopular(final int connection_error_id, final Activity context, int pageNo, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("page", "" + pageNo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRestClient.postOkHttp(context, AppConstants.populars, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends both values as strings, so catId 7 and pageNo 2 give {"category":"7","page":"2"}. Any
     * exception while building the body is silently ignored, and the request still goes out with
     * whatever keys were added.
     */
    public static void getStorie(final int connection_error_id, final Activity context, int pageNo,int catId, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("category", "" + catId);
                jsonBody.put("page", "" + pageNo);

            } catch (Exception e) {
            }
            AppRestClient.postOkHttp(context, AppConstants.storie, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the story id as a string under "storie_id" to the view path, and the reply reaches
     * responseHandler like any other request.
     */
    public static void addViewCount(final int connection_error_id, final Activity context, int storyId, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("storie_id", "" + storyId);

            } catch (Exception e) {
            }
            AppRestClient.postOkHttp(context, AppConstants.view, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sends the same body as addViewCount, but posts it to the download path.
     */
    public static void addDownloadCount(final int connection_error_id, final Activity context, int storyId, final JsonHttpResponseHandler responseHandler) {
        boolean isInternetConnected = ServerManager.isInternetConnected(context);
        if (isInternetConnected) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("storie_id", "" + storyId);

            } catch (Exception e) {
            }
            AppRestClient.postOkHttp(context, AppConstants.download, jsonBody, responseHandler);
        } else {
            Toast.makeText(context, context.getString(connection_error_id), Toast.LENGTH_LONG).show();
        }
    }




}
