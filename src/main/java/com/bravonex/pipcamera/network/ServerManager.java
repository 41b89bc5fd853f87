/*
 * Checks network connectivity and, only when connected, asks the server for the more-frames JSON
 * list. isInternetConnected scans every network the ConnectivityManager reports and returns true
 * if any WIFI or MOBILE entry is connected. getMoreFramesListServer uses that check as a gate.
 * When offline, it shows a long toast built from the given string resource id and sends no
 * request.
 */
package com.bravonex.pipcamera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ServerManager {
    public static boolean isInternetConnected(Context context) {
        boolean mobileConnected = false;
        boolean wifiConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        // Type names are compared ignoring case, and networks of any other type do not count as
        // connected.
        for (NetworkInfo netInfo : netInfos) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected())
                    wifiConnected = true;
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected())
                    mobileConnected = true;
            }
        }

        return mobileConnected || wifiConnected;
    }

    public static void getMoreFramesListServer(int errorString, Context context, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(context)) {
            RequestParams params = new RequestParams();
            // AppRestClient resolves this name against the base URL, and no query parameters are
            // added.
            AppRestClient.get(context, "pipMoreFrames2.json", params, jsonHttpResponseHandler);
        } else {
            // errorString is a resource id, so it must name an existing string resource or
            // getString throws.
            Toast.makeText(context, context.getString(errorString), Toast.LENGTH_LONG).show();
        }
    }
}
