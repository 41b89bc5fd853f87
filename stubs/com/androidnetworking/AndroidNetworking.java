// Stand-in for the Fast Android Networking library (not served here): file downloads over HTTP,
// handed on to OkHttp, written to <dirPath>/<fileName>; the listener is called on the main thread.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {
    private static OkHttpClient client = new OkHttpClient();

    /**
     * The context is ignored here, while the library's initialize uses it to set up its networking
     * before requests are made.
     */
    public static void initialize(Context context) {
    }

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, dirPath, fileName);
    }

    public static class DownloadBuilder {
        private final String url, dirPath, fileName;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class DownloadRequest {
        private final DownloadBuilder builder;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        DownloadRequest(DownloadBuilder builder) {
            this.builder = builder;
        }

        public void startDownload(DownloadListener listener) {
            Request request;
            try {
                request = new Request.Builder().url(builder.url).build();
            } catch (IllegalArgumentException e) {
                mainHandler.post(() -> listener.onError(new ANError(e)));
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> listener.onError(new ANError(e)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response body = response) {
                        if (!body.isSuccessful()) throw new IOException("HTTP " + body.code());
                        File dir = new File(builder.dirPath);
                        dir.mkdirs();
                        File target = new File(dir, builder.fileName);
                        File partial = new File(dir, builder.fileName + ".part");
                        try (InputStream in = body.body().byteStream()) {
                            Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        mainHandler.post(listener::onDownloadComplete);
                    } catch (IOException e) {
                        mainHandler.post(() -> listener.onError(new ANError(e)));
                    }
                }
            });
        }
    }
}
