/*
 * Sends GET requests through one shared static async HTTP client. Each request name is resolved
 * under the stored baseUrl plus /PIPOnline/. Every call resets the timeout before sending. Any
 * exception thrown while starting the request is printed and not passed to the caller.
 */
package com.bravonex.pipcamera.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

public class AppRestClient {

    /**
     * Two minutes in milliseconds: 2 × 60 × 1000 = 120000.
     */
    private static final int DEFAULT_TIMEOUT = 2 * 60 * 1000;

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void setTimeOutTime() {
        client.setTimeout(DEFAULT_TIMEOUT);
    }

    public static void get(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        setTimeOutTime();
        try {
            client.get(context, getAbsoluteUrl(url), params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // An unset baseUrl falls back to empty, so the result then starts with /PIPOnline/.
        return SharedPreferencesHelper.getInstance().getString("baseUrl", "") + "/PIPOnline/" + relativeUrl;
    }
}
