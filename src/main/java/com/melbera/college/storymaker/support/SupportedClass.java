/*
 * Gathers the story maker's helpers. The network check and the share hand off to the PIP camera's
 * own SupportedClass, and a failed server answer becomes a short toast. An AsyncTask fetches a
 * template zip: it shows a progress dialog in onPreExecute, downloads and unpacks on a worker
 * thread, and updates the dialog's percentage through publishProgress. It then closes the dialog
 * and reports through DownloadReturnResponse on the UI thread.
 */
package com.melbera.college.storymaker.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.model.MaskModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The story maker's network check, server failure message, share and template download; the check
 * and the share are the PIP camera's own.
 */
public class SupportedClass {

    public static boolean checkConnection(Context context) {
        return com.bravonex.pipcamera.support.SupportedClass.checkConnection(context);
    }

    /**
     * Tells the user the server's message of a failed ("0") answer.
     */
    public static void onFailureResult(Activity activity, String message) {
        // Nothing is shown for a missing or finishing activity or for a null message.
        if (activity != null && !activity.isFinishing() && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareWithOther(Context context, String setText, Uri imgUri) {
        com.bravonex.pipcamera.support.SupportedClass.shareWithOther(context, setText, imgUri);
    }

    /**
     * Downloads a story template's zip, "zip" preference + getZip(), and unpacks it into
     * .StoryMask/<zip name without .zip>/ on external storage, showing the progress in a dialog.
     * The answer is true only when that folder is there afterwards.
     */
    public static class DownloadAudioFileFromURL extends AsyncTask<String, String, Boolean> {
        Dialog pDialog;
        TextView tv_download;
        final Activity activity;
        final String zipUrl;
        final File maskFolder;
        final DownloadReturnResponse downloadReturnResponse;

        public DownloadAudioFileFromURL(Activity activity, MaskModel maskModel, DownloadReturnResponse downloadReturnResponse) {
            this.activity = activity;
            this.zipUrl = SharedPreferencesHelper.getInstance().getString("zip", "") + maskModel.getZip();
            // The folder is named after the zip without ".zip"; for example, "abc.zip" unpacks
            // into .StoryMask/abc.
            this.maskFolder = new File(Environment.getExternalStorageDirectory() + "/.StoryMask", maskModel.getZip().replace(".zip", ""));
            this.downloadReturnResponse = downloadReturnResponse;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new Dialog(activity);
            pDialog.setContentView(R.layout.new_story_download_popup);
            // Not cancelable, so the user can't dismiss it while the task runs; onPostExecute is
            // what closes it.
            pDialog.setCancelable(false);
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tv_download = pDialog.findViewById(R.id.tv_download);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The zip is first written beside its target folder, as .StoryMask/<name>.zip.
            File zipFile = new File(maskFolder.getParentFile(), maskFolder.getName() + ".zip");
            try {
                // The .StoryMask folder must exist before FileOutputStream can create the zip
                // inside it.
                maskFolder.getParentFile().mkdirs();
                URLConnection connection = new URL(zipUrl).openConnection();
                // This is -1 when the server sends no length, and no progress is published then.
                int lengthOfFile = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(zipFile)) {
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // total is a long, so total * 100 can't overflow an int on large files.
                        // For example, 512,000 of 2,048,000 bytes publishes "25".
                        if (lengthOfFile > 0) publishProgress("" + (int) (total * 100 / lengthOfFile));
                        output.write(data, 0, count);
                    }
                }
                unzip(zipFile, maskFolder);
            } catch (IOException e) {
                Log.e("Error: ", "" + e.getMessage());
            }
            // Runs after success and after an IOException alike, so no zip, whole or partial,
            // stays behind.
            zipFile.delete();
            return maskFolder.isDirectory();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            tv_download.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Runs on the UI thread, so the dialog can be dismissed and the callback can touch
            // views here.
            pDialog.dismiss();
            downloadReturnResponse.onResult(isSuccess);
        }

        /**
         * Extracts every entry below targetDirectory; entries that would land outside it are
         * skipped.
         */
        private static void unzip(File zip, File targetDirectory) throws IOException {
            // The trailing separator makes the prefix test exact. For /x/abc, an entry that
            // resolves to /x/abc2/f does not match /x/abc/, and "../" entries that climb out fail
            // as well.
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
                byte[] buffer = new byte[8192];
                ZipEntry ze;
                while ((ze = zipInputStream.getNextEntry()) != null) {
                    File file = new File(targetDirectory, ze.getName());
                    if (!file.getCanonicalPath().startsWith(targetPath))
                        continue;
                    // A file's parent folders are made too, since an archive may list a file
                    // without its folder entry or before it.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new IOException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        int count;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each file gets only its own bytes.
                        while ((count = zipInputStream.read(buffer)) != -1)
                            fileOutputStream.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Called on the UI thread with the download's outcome.
     */
    public interface DownloadReturnResponse {
        void onResult(boolean isSuccess);
    }
}
