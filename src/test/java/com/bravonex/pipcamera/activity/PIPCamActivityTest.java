/*
 * Drives the PIP camera screen the way a user reaches it, from the home screen. It covers three
 * paths: capturing a preview frame into the sticker editor, picking a gallery photo and cropping
 * it before the editor, and listing downloaded frames ahead of the bundled ones. openCamera must
 * run before the camera opens, because the shadow cameras and the flash feature it registers are
 * what the activity finds at start. Results are read from shared static state: the
 * GLRenderer.CameraInstance singleton, ShadowCamera's last opened id, and files the screens write
 * to external storage.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.PIPStyleAdapter;
import com.bravonex.pipcamera.surface.GLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Extends AppHost so its launch, wait and content-server helpers are in scope; waitForStart is
 * called unqualified below.
 */
@RunWith(RobolectricTestRunner.class)
public class PIPCamActivityTest extends AppHost {

    /** The host has a back and a front camera and a flash; the user taps the home screen's PIP camera. */
    private static PIPCamActivity openCamera() throws Exception {
        // Registers each camera under an id equal to its facing constant (back 0, front 1), so the
        // flip button has a front camera to reopen.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // With the flash feature reported, the flash button is expected to change the live
        // camera's flash mode.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        // AppHost.next(home) returns the activity that home started; the cast fails if the tap
        // opened any other screen.
        home.findViewById(R.id.tv_pip_cam).performClick();
        return (PIPCamActivity) AppHost.next(home);
    }

    @Test
    public void captureFromThePreviewOpensTheEditorWithTheSavedPhoto() throws Exception {
        PIPCamActivity camera = openCamera();
        camera.findViewById(R.id.iv_flash).performClick();
        // One flash tap switches the camera held by the renderer's singleton to torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, GLRenderer.CameraInstance.getInstance().getCam().getParameters().getFlashMode());
        camera.findViewById(R.id.iv_flipCamera).performClick();
        // After the flip, the last camera opened must be id 1, the front one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        // The host's YuvImage writes no JPEG (Robolectric 4.18.1 runs it in neither graphics
        // mode), so a frame decodes to the legacy graphics' 100 x 100 placeholder bitmap: its
        // camera previews at that size.
        Camera front = GLRenderer.CameraInstance.getInstance().getCam();
        // The preview size goes on the front camera because the flip replaced the camera that
        // capture will read from.
        Camera.Parameters parameters = front.getParameters();
        parameters.setPreviewSize(100, 100);
        front.setParameters(parameters);
        camera.findViewById(R.id.captureImage).performClick();
        // 100 * 100 * 3 / 2 = 15000 bytes is one NV21 frame: a 10000-byte luma plane plus 5000
        // bytes of interleaved chroma. It is handed to the preview callback that the capture tap
        // installed.
        shadowOf(front).invokePreviewCallback(new byte[100 * 100 * 3 / 2]);

        // Waits through AppHost for the intent the camera starts once the frame has been saved.
        Intent editor = waitForStart(camera);
        assertEquals(PIPMakingStickerActivity.class.getName(), editor.getComponent().getClassName());
        // The expected path is built the same way the intent's path is, so the two strings compare
        // exactly.
        File photo = new File(Environment.getExternalStorageDirectory() + "/PIP Camera", "PIPClick.png");
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // Only squareness is checked, because the decoded frame's real size comes from the host's
        // placeholder bitmap.
        assertEquals(saved.getWidth(), saved.getHeight());
        // Style 0 is sent because no style was picked; -1 as the default would expose a missing
        // extra.
        assertEquals(0, editor.getIntExtra("Style", -1));
        assertEquals("PIP Camera", editor.getStringExtra("FromMain"));
    }

    /**
     * The left half (x 0 to 99) is red and the right half (x 100 to 199) blue, so the crop's
     * position can be read from one pixel.
     */
    @Test
    public void galleryPhotoIsCroppedToTheChosenSquareForTheEditor() throws Exception {
        // a 200 x 100 photo, red on the left, blue on the right
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Write permission is granted before the camera opens, so the gallery tap launches the
        // picker without asking for it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PIPCamActivity camera = openCamera();

        camera.findViewById(R.id.iv_gallery).performClick();
        // The picker intent is answered with the file's Uri, as if the user had chosen that photo.
        Intent picker = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImageActivityWoman crop = (CropImageActivityWoman) AppHost.next(camera);
        // the user drags the crop square (the photo's height) to the right edge, then taps done
        View cropView = crop.findViewById(R.id.cropImageView);
        // The drag starts at the view's centre and moves a full view width to the right. The
        // 100-high square is held at the right edge, so it covers x 100 to 199, the blue half.
        float x = cropView.getWidth() / 2f, y = cropView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + cropView.getWidth(), y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + cropView.getWidth(), y, 0));
        crop.findViewById(R.id.tv_done).performClick();
        assertTrue(crop.isFinishing());
        // The crop's result is passed back to the camera by hand, because the shadow does not
        // route results between activities.
        shadowOf(camera).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(PIPMakingStickerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Yes", editor.getStringExtra("CropReq"));
        Bitmap cropped = BitmapFactory.decodeFile(editor.getStringExtra("selectedImagePath"));
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // A 100 x 100 crop whose top-left pixel is blue proves the square sits on the right half,
        // not the default left.
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
    }

    /**
     * Downloaded frames sit in the hidden .PIPCamera folders: icons, frames, masks and a
     * time-stamped icon copy. The list order is expected to follow those time stamps.
     */
    @Test
    public void downloadedFramesComeFirstInAllThreeListsNewestFirst() throws Exception {
        // More frames has downloaded frames 2 and 7, frame 2 last
        File storage = Environment.getExternalStorageDirectory();
        for (int number : new int[]{2, 7}) {
            // Frame 2 uses the server's asset 2, and frame 7 reuses asset 1, since only two sets
            // exist under stubs/content.
            int served = number == 2 ? 2 : 1;
            copy("PIPOnline/icon/iOnline" + served + ".jpg", new File(storage, "/.PIPCamera/Icons/iOnline" + number));
            copy("PIPOnline/frame/onlineFrame" + served + ".png", new File(storage, "/.PIPCamera/Frames/onlineFrame" + number));
            copy("PIPOnline/mask/onlineMask" + served + ".png", new File(storage, "/.PIPCamera/Masks/onlineMask" + number));
            // IconsByTime prefixes are 2000 for frame 2 and 1000 for frame 7. The larger prefix
            // counts as newer, which puts frame 2 first.
            copy("PIPOnline/icon/iOnline" + served + ".jpg", new File(storage, "/.PIPCamera/IconsByTime/" + (number == 2 ? 2000 : 1000) + "_Icon_iOnline" + number));
        }
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        // the trending strip's third bundled frame
        RecyclerView strip = home.findViewById(R.id.recyclerTrending);
        // Position 2 of the trending strip is the third bundled frame; tapping it opens the camera
        // with that frame selected.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.city_image).performClick();
        PIPCamActivity camera = (PIPCamActivity) AppHost.next(home);

        // Each of the three lists holds 36 entries, the 2 downloaded ones followed by 34 bundled
        // ones, in the same order.
        assertEquals(36, camera.arrIcon.size());
        assertEquals(36, camera.arrFrame.size());
        assertEquals(36, camera.arrMask.size());
        assertEquals("iOnline2 onlineFrame2 onlineMask2", name(camera, 0));
        assertEquals("iOnline7 onlineFrame7 onlineMask7", name(camera, 1));
        int selected = ((PIPStyleAdapter) ((RecyclerView) camera.findViewById(R.id.recyclerPIPStyle)).getAdapter()).selectedPos;
        // The selection moves past the downloads: bundled frame 3 has bundled index 2, and 2 + 2 =
        // 4.
        assertEquals(4, selected);
        assertEquals(R.drawable.i3, camera.arrIcon.get(selected).getPathInt());
        assertEquals(R.drawable.f3, camera.arrFrame.get(selected).getPathInt());
        assertEquals(R.drawable.fm3, camera.arrMask.get(selected).getPathInt());
    }

    /**
     * Joins the icon, frame and mask file names at one position, so a single assertion checks that
     * all three lists line up.
     */
    private static String name(PIPCamActivity camera, int position) {
        return new File(camera.arrIcon.get(position).getPathString()).getName() + " "
                + new File(camera.arrFrame.get(position).getPathString()).getName() + " "
                + new File(camera.arrMask.get(position).getPathString()).getName();
    }

    /**
     * Copies a served stub file, read relative to the working directory, into device storage after
     * creating its folders; Files.copy throws if the target already exists.
     */
    private static void copy(String served, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("stubs/content", served).toPath(), to.toPath());
    }
}
