/*
 * Static helpers for image and network work: EXIF rotation lookup, a share chooser, a connectivity
 * test, a collage download, and loading a collage bitmap. DownloadAudioFileFromURL shows a
 * non-cancelable percentage dialog and downloads "<base>/PIPCollage/<category>_<frame>.zip" into a
 * collage folder on external storage. On the UI thread it unzips the file there, deletes the zip
 * and reports success through DownloadReturnResponse. getCollageFileBitmap decodes files by name
 * from that same folder, so it reads what the download task extracted.
 */
package com.bravonex.pipcamera.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SupportedClass {
    /**
     * Returns clockwise degrees: 0, 90, 180 or 270. Any other EXIF orientation, or any exception,
     * yields 0. imagePath's string form must be a plain file path for the EXIF file to open.
     */
    public static int getCameraPhotoOrientation(Context ctx, Uri imagePath) {
        int rotate = 0;
        try {
            ctx.getContentResolver().notifyChange(imagePath, null);
            File imageFile = new File(imagePath.toString());
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static void shareWithOther(Context context, String text, Uri imgUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        if (imgUri != null) {
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_using)));
    }

    /**
     * The execute() arguments are ignored because the URL is built in the constructor.
     * doInBackground returns null, and the outcome reaches the caller only through
     * downloadReturnResponse.
     */
    public static class DownloadAudioFileFromURL extends AsyncTask<String, String, String> {
        Dialog pDialog;
        String zipUrl;
        TextView tv_download;
        Activity activity;
        DownloadReturnResponse downloadReturnResponse;

        public DownloadAudioFileFromURL(Activity activity, int categoryId, int frameId, DownloadReturnResponse downloadReturnResponse) {
            // For example, category 3 and frame 12 give "<base>/PIPCollage/3_12.zip".
            this.zipUrl = SharedPreferencesHelper.getInstance().getString(Constants.ATTRIBUTE_BASEU, "") + "/PIPCollage/" + categoryId + "_" + frameId + ".zip";
            this.activity = activity;
            this.downloadReturnResponse = downloadReturnResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new Dialog(activity);
            pDialog.setContentView(R.layout.new_story_download_popup);
            // Not cancelable, so the user stays in the dialog until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tv_download = pDialog.findViewById(R.id.tv_download);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File collageFolder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.app_folder_collage_mask));
            // The local name is the URL's last path segment, such as "3_12.zip"; onPostExecute
            // rebuilds the same path to find it.
            File zipFile = new File(collageFolder, zipUrl.substring(zipUrl.lastIndexOf("/") + 1));
            try {
                URL url = new URL(zipUrl);
                Log.d("URl", "Url=====" + zipUrl);

                URLConnection connection = url.openConnection();
                connection.connect();
                // Gives -1 when the server sends no length. The data itself comes from a second
                // stream that url.openStream() opens on the same URL.
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The folder must exist before FileOutputStream opens, because FileOutputStream
                // does not create parent directories.
                if (!collageFolder.exists()) {
                    collageFolder.mkdirs();
                }
                OutputStream output = new FileOutputStream(zipFile);
                Log.d("EXTERNAL PATH", "EXTERNAL PATH====" + Environment.getExternalStorageDirectory() + activity.getString(R.string.app_folder_collage_mask));

                byte[] data = new byte[4096];

                long total = 0;

                // For example, 512000 bytes read of 1024000 publishes "50". total is a long, so
                // total * 100 does not overflow on large files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress.... A length the server does not give (-1) or gives
                    // as 0 shows no percentage.
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Failures are logged and a partial zip is deleted. onPostExecute then judges
                // success by whether the zip file exists.
                zipFile.delete();
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            /*this will publish progress result to UI*/
            String currentProgress = values[0];
            // Turns the string sent by publishProgress back into a number to show as a percentage.
            tv_download.setText(Integer.parseInt(currentProgress) + "%");
        }

        @Override
        protected void onPostExecute(String file_url) {
            boolean result;
            pDialog.dismiss();
            try {
                File collageFolder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.app_folder_collage_mask));
                String zipFile = String.valueOf(collageFolder) + "/" + zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
                File downloadedZip = new File(zipFile);

                if (downloadedZip.exists()) {
                    unzip(downloadedZip, collageFolder);
                    // The zip is removed once extracted; the extracted files stay in the collage
                    // folder for getCollageFileBitmap.
                    downloadedZip.delete();
                    result = true;
                    downloadReturnResponse.onResult(result);

                } else {
                    result = false;
                    downloadReturnResponse.onResult(result);
                }

            } catch (ArrayIndexOutOfBoundsException ae) {
                System.out.println("ArrayError:" + ae);
                result = false;
                downloadReturnResponse.onResult(result);

            } catch (NullPointerException ne) {
                System.out.println("ArrayError:" + ne);
                result = false;
                downloadReturnResponse.onResult(result);
            } catch (IOException ie) {
                System.out.println("ArrayError:" + ie);
                result = false;
                downloadReturnResponse.onResult(result);
            }
        }

        /**
         * Extracts each entry under targetDirectory, keeping its relative path and overwriting
         * files of the same name. An IOException, including a directory that cannot be made, ends
         * extraction and reaches onPostExecute's handler.
         */
        public void unzip(File zip, File targetDirectory) throws IOException {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry ze;
            try {
                int count;
                byte[] buffer = new byte[8192];
                // The trailing separator stops a sibling such as ".../collage2/x" from matching
                // the prefix of ".../collage".
                String targetPath = targetDirectory.getCanonicalPath() + File.separator;
                while ((ze = zipInputStream.getNextEntry()) != null) {
                    File file = new File(targetDirectory, ze.getName());
                    // skip entries that would land outside the target directory
                    if (!file.getCanonicalPath().startsWith(targetPath))
                        continue;
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    // Parent directories are made for file entries too, because an archive may
                    // list files without separate directory entries.
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so the loop copies just one file.
                        while ((count = zipInputStream.read(buffer)) != -1)
                            fileOutputStream.write(buffer, 0, count);
                    } finally {
                        fileOutputStream.close();
                    }
                }
            } finally {
                zipInputStream.close();
            }
        }
    }

    /**
     * Returns true whenever getActiveNetworkInfo returns non-null. FullScreenAdManager uses it to
     * decide whether to create and load its shared ad.
     */
    public static boolean checkConnection(Context context) {
        boolean success = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            success = true;
        }
        return success;
    }

    /**
     * Reads from the same folder the download task extracts into. BitmapFactory.decodeFile returns
     * null when the file is missing or cannot be decoded.
     */
    public static Bitmap getCollageFileBitmap(Activity activity, String collageName) {
        File collageFileBitmap = new File(Environment.getExternalStorageDirectory().toString() + activity.getString(R.string.app_folder_collage_mask), collageName);
        return BitmapFactory.decodeFile(collageFileBitmap.getAbsolutePath());
    }

    /**
     * onPostExecute calls this once per download: true after a successful unzip, false otherwise.
     */
    public interface DownloadReturnResponse {
        void onResult(boolean result);
    }
}
