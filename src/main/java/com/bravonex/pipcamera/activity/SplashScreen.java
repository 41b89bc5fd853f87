/*
 * Launch screen that fetches Firebase Remote Config and parses the "pip_camera" JSON value into an
 * AppModel. URLs taken from that model are stored through SharedPreferencesHelper for later
 * screens to read. The screen then opens MainActivity, directly or after the splash ad check when
 * the subscription is "basic". onResume and onPause keep isResumed current, and getResumedFlag
 * exposes it so other code can tell whether the splash is in the foreground.
 */
package com.bravonex.pipcamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.model.AppModel;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.melbera.college.storymaker.utils.MyExceptionHandler;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;

public class SplashScreen extends BaseActivity {
    ProgressBar progress_bar;
    boolean isResumed = true;


    /**
     * Gson builds an AppModel from the JSON text through the captured TypeToken type. Malformed
     * JSON makes Gson throw a JsonSyntaxException.
     */
    public static AppModel parseResponseAppModel(String response) {
        Gson gson = new Gson();
        TypeToken<AppModel> token = new TypeToken<AppModel>() {
        };
        return gson.fromJson(response, token.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progress_bar = findViewById(R.id.progress_bar);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(SplashScreen.this));
        remoteConfig();
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public void remoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are cached for up to 3600 seconds, so a relaunch within the hour
        // activates the cached values instead of fetching again.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);


        // The listener is tied to this activity, so it is removed if the activity stops before the
        // task completes.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            // Remote Config returns an empty string for a missing key. In that
                            // case the check below does not call toHome.
                            final String remoteData = mFirebaseRemoteConfig.getString("pip_camera");
                            if (remoteData != null && !remoteData.isEmpty()) {
                                Log.e("RemoteData: ", remoteData);
                                toHome(remoteData);
                            }
                        } else {
                            // After a failed fetch, the app moves on only if an earlier successful
                            // run stored "baseUrl". A first launch without that value says there is
                            // no connection and closes, to be started again once there is one.
                            String response = SharedPreferencesHelper.getInstance().getString("baseUrl", "");
                            if (!response.isEmpty()) {
                                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                            } else {
                                Toast.makeText(SplashScreen.this, getString(R.string.internet_connection_error_text), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                });


    }

    public void toHome(String response) {
        AppModel appModel = parseResponseAppModel(response);
        String stickerBaseUrl = appModel.getPip_sticker();
        // This is the same "baseUrl" key the failure branch checks, so a successful parse here
        // lets later offline launches move on.
        SharedPreferencesHelper.getInstance().setString("baseUrl", stickerBaseUrl);
        // Each URL is the base joined to a path by plain concatenation, with no separator added
        // between them.
        String zip = appModel.getBase() + appModel.getS_Zip();
        String thumb = appModel.getBase() + appModel.getS_thumb();
        String sticker = appModel.getBase() + appModel.getS_sticker();
        String call = appModel.getBase() + appModel.getS_api();
        String frameBack = appModel.getBase() + appModel.getS_frame_back();

        SharedPreferencesHelper.getInstance().setString("zip", zip);
        SharedPreferencesHelper.getInstance().setString("thumb", thumb);
        SharedPreferencesHelper.getInstance().setString("Sticker", sticker);
        SharedPreferencesHelper.getInstance().setString("Call", call);
        SharedPreferencesHelper.getInstance().setString("ATTRIBUTE_BASE_FRAME", frameBack);
        loadFullScreenAds();


    }


    /**
     * Shows the ad-loading layout as a centred, wrap-content dialog that cannot be cancelled and
     * has a transparent window background. The caller supplies the dialog and must dismiss it.
     */
    public void loadAdsDialog(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_load_ads);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    public void loadFullScreenAds() {
        // Only the "basic" subscription waits for the splash ad check. toMove then runs from its
        // returnAction callback.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {

            FullScreenAdManager.fullScreenAdChecksSlash(SplashScreen.this, progress_bar, new FullScreenAdManager.GetBackPointer() {
                @Override
                public void returnAction() {
                    toMove();
                }
            });

        } else {
            // Any other subscription value skips the ad and moves on at once.
            toMove();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    public boolean getResumedFlag() {
        return isResumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }


    /**
     * finish removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void toMove() {
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }


}
