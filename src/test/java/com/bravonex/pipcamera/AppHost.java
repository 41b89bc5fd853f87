package com.bravonex.pipcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bravonex.pipcamera.activity.SplashScreen;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melbera.college.storymaker.server.AppRestClient;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import sun.misc.Unsafe;

/**
 * What the tests play of the host and the outside world: the remote-config setting, the content
 * server, the main looper, and the launcher starting the app. Test classes extend it to get a
 * fresh host for each test.
 */
public class AppHost {
    private static ContentServer contentServer;

    /** Points the remote-config stand-in at a setting file holding this JSON. */
    public static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SETTING_PROPERTY, file.getPath());
    }

    /** A setting that can't be read: the fetch fails. */
    public static void remoteConfigUnreachable() {
        System.setProperty(FirebaseRemoteConfig.SETTING_PROPERTY, new File("no-such-remote-config.json").getPath());
    }

    /**
     * Starts the content server stand-in once for the run, on a free port, and points the
     * remote-config setting (stubs/remote-config.json) at it. The host's networks carry no type
     * names, which the apps' ServerManager checks: they get Android's "WIFI" and "MOBILE".
     */
    public static void useContentServer() throws Exception {
        if (contentServer == null) {
            contentServer = ContentServer.start(0, new File("stubs/content"));
        }
        String setting = new String(Files.readAllBytes(new File("stubs/remote-config.json").toPath()), StandardCharsets.UTF_8);
        remoteConfig(setting.replace("127.0.0.1:8765", "127.0.0.1:" + contentServer.getPort()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** The user has let the app use the storage. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The launcher starts the app; returns the screen the splash opens, created and resumed. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        idle();
        newProcess();
        return next(splash);
    }

    /**
     * AppRestClient reads the story API's address, the stored "Call", once per process, as its
     * class loads. The tests share one process: each start gives it the address this start
     * stored, as a new process would.
     */
    private static void newProcess() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Field base = AppRestClient.class.getDeclaredField("BASE_URL");
            unsafe.putObject(unsafe.staticFieldBase(base), unsafe.staticFieldOffset(base), SharedPreferencesHelper.getInstance().getString("Call", ""));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates and resumes the screen that this one started last, or null when it started none.
     * Idles first: a full-screen ad may open and close before the screen starts.
     */
    public static Activity next(Activity from) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers and background work come from other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The screen the activity starts once its background work is done. */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * FileProvider keeps each authority's roots for the whole run, but each test has its own
     * external storage: forget the last test's.
     */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Screens install the app's crash handler for the whole process; the test run keeps its own. */
    public static void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Before
    public void resetHost() throws Exception {
        resetFileProvider();
    }

    @After
    public void restoreHost() {
        restoreCrashHandler();
    }
}
