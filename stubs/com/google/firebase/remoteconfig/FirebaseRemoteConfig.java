// Stand-in for Firebase Remote Config (not served here). The values come from a local setting:
// the JSON file named by the system property "remote.config" (default stubs/remote-config.json),
// one key per remote value. A value that is a JSON object or array is returned as its JSON text.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseRemoteConfig {
    public static final String SETTING_PROPERTY = "remote.config";
    private static FirebaseRemoteConfig instance;
    private JSONObject activeValues = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Reads the setting file; the task fails when it is missing or is not JSON. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        try {
            File file = new File(System.getProperty(SETTING_PROPERTY, "stubs/remote-config.json"));
            activeValues = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            source.setResult(true);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public String getString(String key) {
        Object value = activeValues.opt(key);
        return value == null ? "" : value.toString();
    }
}
