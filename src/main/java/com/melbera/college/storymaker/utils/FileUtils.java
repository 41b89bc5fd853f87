/*
 * Finds photo albums by walking the folders of external storage, lists an album's photos newest
 * first, and loads, rotates, shrinks and saves bitmaps. Photos are recognised by file extension
 * and ordered by modification time rather than through the media store. The media store only turns
 * a content Uri into a path and registers a saved JPEG. getUriToBitmap decodes twice, once for the
 * size and once for the pixels, so large photos are sampled down before they are loaded.
 */
package com.melbera.college.storymaker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.melbera.college.storymaker.model.AdbumModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gallery albums and photos on external storage, decoding, rotating and saving bitmaps.
 */
public class FileUtils {
    private static final int MAX_SAVE_SIDE = 1600;
    private static FileUtils instance;

    /**
     * Created lazily on the first call; synchronized so that two threads can't each create one.
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /** Null when the file is missing or is not an image. */
    public static Bitmap decodeFile(String path) {
        // Throwable is caught as well, so an OutOfMemoryError on a large image also yields null.
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            return null;
        }
    }

    /** A content Uri for a file of this app, through the app's FileProvider. */
    public static Uri getFileUri(Context context, String path) {
        // The authority is the package name plus ".provider"; a file outside the folders the
        // provider shares makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap shifts the rotated result back into view, so 90 degrees on a 400x300 bitmap
        // gives 300x400; the filter flag smooths the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Each folder on external storage that holds photos is an album; hidden folders are skipped.
     * Albums with the newest photos come first.
     */
    public List<AdbumModel> getAlbumList(Context context) {
        List<AdbumModel> albums = new ArrayList<>();
        collectAlbums(Environment.getExternalStorageDirectory(), albums);
        // Albums are ordered by the file time of each cover, which is the album's newest photo.
        Collections.sort(albums, (a, b) -> Long.compare(new File(b.imgUri).lastModified(), new File(a.imgUri).lastModified()));
        return albums;
    }

    private void collectAlbums(File folder, List<AdbumModel> albums) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that can't be read, and that folder then adds nothing.
        if (files == null) return;
        List<File> photos = new ArrayList<>();
        for (File file : files) {
            // Dot-names are skipped for files and folders alike, so nothing under a hidden folder
            // is visited.
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                // Subfolders are walked first, so a folder's own album is added after its
                // children's; the final sort reorders them anyway.
                collectAlbums(file, albums);
            } else if (isPhoto(file)) {
                photos.add(file);
            }
        }
        if (!photos.isEmpty()) {
            sortNewestFirst(photos);
            AdbumModel album = new AdbumModel();
            album.title = folder.getName();
            album.imgCount = photos.size();
            // After the newest-first sort, index 0 is the newest photo, and it serves as the
            // cover.
            album.imgUri = photos.get(0).getAbsolutePath();
            album.folderPath = folder.getAbsolutePath();
            albums.add(album);
        }
    }

    /** The album's photos as file Uris, newest first. */
    public List<Uri> getFileUriListAlbum(Context context, AdbumModel album) {
        List<Uri> uris = new ArrayList<>();
        File[] files = new File(album.folderPath).listFiles();
        if (files == null) return uris;
        List<File> photos = new ArrayList<>();
        for (File file : files) {
            // Only the album folder's own files are listed; its subfolders form albums of their
            // own.
            if (file.isFile() && isPhoto(file)) photos.add(file);
        }
        sortNewestFirst(photos);
        for (File photo : photos) uris.add(Uri.fromFile(photo));
        return uris;
    }

    private static boolean isPhoto(File file) {
        // Lower-cased so that a name such as "IMG.JPG" matches too.
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
    }

    private static void sortNewestFirst(List<File> files) {
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    /** A copy no longer than MAX_SAVE_SIDE on either side. */
    public Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The scale is capped at 1 so smaller bitmaps aren't enlarged. A 3200x2400 bitmap gets a
        // scale of 0.5 and becomes 1600x1200, while an 800x600 bitmap keeps its size.
        float scale = Math.min(1f, (float) MAX_SAVE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Floored at 1 so that a very thin image keeps at least one pixel on each side.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the photo for one of screenShare parts of the screen: it is sampled down until it
     * holds no more pixels than the screen's divided by screenShare.
     */
    public Bitmap getUriToBitmap(Context context, Uri uri, int screenShare) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen with screenShare 2 allows 1,036,800 pixels. A 4000x3000
            // photo holds 12,000,000 at sample size 1 and 3,000,000 at 2, so it needs sample size
            // 4 (1000x750 = 750,000). A screenShare below 1 counts as 1.
            long maxPixels = Math.max(1L, (long) metrics.widthPixels * metrics.heightPixels / Math.max(1, screenShare));
            int sampleSize = 1;
            while ((long) (bounds.outWidth / sampleSize) * (bounds.outHeight / sampleSize) > maxPixels
                    && bounds.outWidth / (sampleSize * 2) > 0 && bounds.outHeight / (sampleSize * 2) > 0) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // The stream is opened again, because the bounds pass has already consumed the first
            // one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path behind a file or media Uri, or null. */
    public String getUriToPath(Context context, Uri uri) {
        // A file Uri carries its path itself. Other Uris are asked for the media store's DATA
        // column, and a failed query or an empty result gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG to folder/fileName, tells the media store of it, and returns the
     * file's Uri, or null when it can't be written.
     */
    public Uri saveBitmapInFile(Context context, ContentResolver resolver, String title, long dateTaken, String folder, String fileName, Bitmap bitmap) {
        File dir = new File(folder);
        // An existing folder is reused, and null is returned if a missing one can't be made.
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the JPEG encoder's highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        try {
            // A failed media store insert is ignored: the file is already written, and its Uri is
            // still returned.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
        return Uri.fromFile(file);
    }
}
