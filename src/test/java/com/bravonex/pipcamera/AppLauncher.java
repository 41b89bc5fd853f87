package com.bravonex.pipcamera;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import contentserver.ContentServer;

/**
 * Starts the app under the host (README): the content server stand-in on port 8765 with the
 * setting stubs/remote-config.json, then the launcher; prints the screen the app reaches. Run by
 * name only: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ContentServer server = ContentServer.start(Integer.getInteger("content.port", 8765), new File("stubs/content"));
        System.setProperty(FirebaseRemoteConfig.SETTING_PROPERTY, System.getProperty(FirebaseRemoteConfig.SETTING_PROPERTY, "stubs/remote-config.json"));
        try {
            Activity screen = AppHost.launch();
            System.out.println("Content server: http://127.0.0.1:" + server.getPort());
            System.out.println("Screen reached: " + (screen == null ? "SplashScreen (no setting read)" : screen.getClass().getName()));
        } finally {
            server.stop();
            AppHost.restoreCrashHandler();
        }
    }
}
