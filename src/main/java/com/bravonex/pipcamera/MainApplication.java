package com.bravonex.pipcamera;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's one Application: it keeps the application Context for the static helpers and readies
 * the image loader, the downloads and the first full-screen ad before any screen starts.
 */
public class MainApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AndroidNetworking.initialize(this);
        FullScreenAdManager.loadFullScreenAd(this);
    }
}
