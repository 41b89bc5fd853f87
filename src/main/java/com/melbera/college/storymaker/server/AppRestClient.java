/*
 * Sends JSON POST requests through one shared OkHttp client and hands the outcome back on the
 * Activity's UI thread. postOkHttp builds the request from a relative path and a JSON body,
 * signals start on the loopj handler, and then calls apiCall to enqueue it. The OkHttp callback
 * reads and parses the body on a background thread and posts either the parsed object or a failure
 * string to a ResultJsonDataListner, which postOkHttp turns back into the handler's onSuccess or
 * onFailure. The base URL is read once, when the class is initialised, so later changes to the
 * stored value do not affect it.
 */
package com.melbera.college.storymaker.server;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AppRestClient {

    private static final String pathSegmentFirst = "a";
    private static final String pathSegmentSecond = "p";
    private static final String pathSegmentThird = "i/";
    /**
     * One client is shared by every call; connecting and reading may each take up to 120 seconds
     * before the call fails through onFailure.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS).build();
    // Base URL is read from the shared preferences under the key "Call"
    private static final String BASE_URL = SharedPreferencesHelper.getInstance().getString("Call", "");

    /**
     * Joins the two strings by plain concatenation with no separator, so a path of "category" is
     * appended right after the last character of the base URL.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        Log.d("***URL****", BASE_URL + relativeUrl);
        return BASE_URL + relativeUrl;
    }

    // Returns a fresh builder; the given one is not used
    public static Request.Builder addOkHttpHeader(Request.Builder builder) {
        return new Request.Builder();
    }

    /**
     * The body is always sent as application/json. onStart runs synchronously before the request
     * is queued. Later the handler receives status 1 with null headers on success, or status 0
     * with null headers and no throwable on failure, and both arrive on the UI thread.
     */
    public static void postOkHttp(final Activity context, String path, JSONObject jsonBody, final JsonHttpResponseHandler listner) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                jsonBody.toString());
        Request.Builder builder = AppRestClient.addOkHttpHeader(new Request.Builder());
        builder.url(getAbsoluteUrl(path));
        builder.post(body);
        listner.onStart();
        AppRestClient.apiCall(context, builder, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject jsonObject) {
                listner.onSuccess(1, null, jsonObject);
            }

            @Override
            public void returnFailed(String msg) {
                listner.onFailure(0, null, msg, null);
            }
        });
    }

    /**
     * Each outcome is posted through context.runOnUiThread, so the Activity must still accept work
     * when the response arrives; at most one of the listener's two methods runs for a given
     * request.
     */
    public static void apiCall(final Activity context, Request.Builder builder, final ResultJsonDataListner listner) {

        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String response = e.getMessage().toString();
                        listner.returnFailed(response);
                        Log.w("failure Response", response);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread, not the UI thread, and a response
                // body can only be read once.
                String jsonData = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject json = null;
                    try {
                        // An empty body is replaced with an empty JSON object, so a successful
                        // reply with no content reaches returnSuccess as {} instead of failing to
                        // parse.
                        if(TextUtils.isEmpty(jsonData)){
                            jsonData = new JSONObject().toString();
                        }
                        json = new JSONObject(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These are copied into final locals because the anonymous Runnable can only
                    // capture effectively final variables.
                    final JSONObject finalJson = json;
                    final String failure = jsonData;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalJson != null) {
                                listner.returnSuccess(finalJson);
                            } else {
                                // A body that is not JSON is passed on as the failure's message.
                                listner.returnFailed(failure);
                            }
                        }
                    });

                } else {
                    // A status outside 2xx becomes the code followed by the reason phrase, so a
                    // 404 with reason Not Found gives "404 Not Found"; the body is not included.
                    final String failure = response.code() + " " + response.message();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listner.returnFailed(failure);
                        }
                    });
                }
            }
        });
    }

}
