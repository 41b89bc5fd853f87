/*
 * Runs a square camera preview under a picture-in-picture frame overlay, lets the user pick a
 * frame style, and captures or imports a photo for the next editing screen. onCreate picks the
 * starting style from intent extras and wires the GLRenderer to the SurfaceView through
 * HolderCallBack. A shutter tap grabs one preview frame, rotates and square-crops it into
 * localBitmap, and saveImageTask writes it to disk before starting PIPMakingStickerActivity. A
 * gallery pick goes through a permission check and CropImageActivityWoman first. The flash
 * button's tag holds its state, and every camera switch, pause or capture turns the torch off
 * through flashOnButton.
 */
package com.bravonex.pipcamera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.PIPStyleAdapter;
import com.bravonex.pipcamera.listener.PIPStyleClickListener;
import com.bravonex.pipcamera.model.PathModel;
import com.bravonex.pipcamera.surface.GLRenderer;
import com.bravonex.pipcamera.surface.GLSurface;
import com.melbera.college.storymaker.utils.MyExceptionHandler;
import com.bravonex.pipcamera.utils.PathUtil;
import com.bravonex.pipcamera.utils.UtilFunctions;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PIPCamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Owns the camera and GL drawing. It is created and started in onCreate, and released and set
     * to null in onDestroy.
     */
    private GLRenderer mRender;
    private ImageView mFlipCamera, mFlashCameraButton,
            selectGalleryButton;
    private AppCompatImageView mCaptureImage;
    ImageView mMainFrame, mIvGift;
    AVLoadingIndicatorView mLoader;
    RelativeLayout.LayoutParams layoutParams;
    SurfaceView mSurfaceView;
    RecyclerView recyclerPIPStyle;
    /**
     * These are parallel lists indexed by selectedPos. The icon list feeds the style strip, the
     * frame list feeds mMainFrame, and all three are passed on to the editing screen.
     */
    public ArrayList<PathModel> arrMask, arrFrame, arrIcon;
    File file;
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    public String selectedImagePath;
    public Uri selectedImageUri;
    public String selectedOutputPath;
    Uri savedImageUri;
    /**
     * The request code for the storage permission prompt. It is kept separate from the
     * activity-result codes below.
     */
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP = 0x3;
    int REQUEST_CODE_CROPPING = 4398;
    protected static final int GALLERY_INTENT_CALLED_PIP = 0x1;
    protected static final int GALLERY_KITKAT_INTENT_CALLED_PIP = 0x2;
    HolderCallBack holderCallBack;
    /**
     * Tracks which lens is active. flipCamera toggles it, onResume uses it to restart the matching
     * preview, and the capture callback uses it to choose the rotation.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The index of the chosen style in arrFrame, arrMask and arrIcon. It is set from intent extras
     * or a strip tap, and is sent on as the "Style" extra.
     */
    int selectedPos = 0;
    /**
     * Written by the preview callback on capture and read by saveImageTask. The task reports an
     * error if this is still null.
     */
    Bitmap localBitmap = null;
    /**
     * The launching screen's "FromMain" extra. It decides how the lists and selectedPos are set
     * up, and is forwarded unchanged to the next screen.
     */
    String from = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_cam);
        // Installs the exception handler before any camera work, and keeps the screen awake while
        // the preview runs.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        arrMask = new ArrayList<>();
        arrFrame = new ArrayList<>();
        arrIcon = new ArrayList<>();

        // Both recognised "FromMain" values load the same three lists. Only the more-frames path
        // also matches a specific frame name against the mask file names.
        if (getIntent() != null) {
            if (getIntent().hasExtra("FromMain")) {
                from = getIntent().getStringExtra("FromMain");

                if (from.equalsIgnoreCase(getString(R.string.txt_pip_cam))) {
                    arrIcon = getPIPIconAllRecent();
                    arrFrame = getFramePIPAllRecent();
                    arrMask = getMaskPIPAllRecent();
                } else if (from.equalsIgnoreCase(getString(R.string.txt_more_frames))) {
                    arrIcon = getPIPIconAllRecent();
                    arrFrame = getFramePIPAllRecent();
                    arrMask = getMaskPIPAllRecent();

                    if (getIntent().hasExtra("Internet")) {
                        if (getIntent().getStringExtra("Internet").equalsIgnoreCase("OFF")) {
                            // Entries whose path string is "offLine" are skipped here. Only
                            // downloaded masks are compared. For example, "onlineFrame7" becomes
                            // "7", and a mask file "onlineMask7.png" also becomes "7", so
                            // selectedPos becomes that mask's index. If several match, the last
                            // one wins.
                            for (int i = 0; i < arrMask.size(); i++) {
                                if (!arrMask.get(i).getPathString().equalsIgnoreCase("offLine")) {
                                    String myPositionFrame = getIntent().getStringExtra("shortingPositionByName").replace("onlineFrame", "");

                                    String myPositionPIP = new File(arrMask.get(i).getPathString()).getName().
                                            replace(".png", "").replace("onlineMask", "");

                                    try {
                                        if (myPositionFrame.equalsIgnoreCase(myPositionPIP)) {
                                            selectedPos = i;
                                        }
                                    } catch (NumberFormatException e) {
                                        selectedPos = 0;
                                    }
                                }
                            }
                        } else if (getIntent().getStringExtra("Internet").equalsIgnoreCase("ON")) {
                            // Runs the same name match as the OFF case, but only when the
                            // frame-name extra is present.
                            if (getIntent().hasExtra("shortingPositionByName")) {
                                for (int i = 0; i < arrMask.size(); i++) {
                                    if (!arrMask.get(i).getPathString().equalsIgnoreCase("offLine")) {
                                        String myPositionFrame = getIntent().getStringExtra("shortingPositionByName").replace("onlineFrame", "");
                                        String myPositionPIP = new File(arrMask.get(i).getPathString()).getName().
                                                replace(".png", "").replace("onlineMask", "");
                                        try {
                                            if (myPositionFrame.equalsIgnoreCase(myPositionPIP)) {
                                                selectedPos = i;
                                            }
                                        } catch (NumberFormatException e) {
                                            selectedPos = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A "TrandingPos" extra overrides any name match. Coming from the PIP camera
                // entry, it is offset past the online masks. For example, with 3 non-offLine masks
                // and TrandingPos 2, selectedPos becomes 5. From elsewhere it is used as is.
                if (getIntent().hasExtra("TrandingPos")) {
                    if (getIntent().getStringExtra("FromMain").equalsIgnoreCase(getString(R.string.txt_pip_cam))) {
                        int onlineMaskCount = 0;
                        for (int i = 0; i < arrMask.size(); i++) {
                            if (!arrMask.get(i).getPathString().equalsIgnoreCase("offLine")) {
                                onlineMaskCount++;
                            }
                        }
                        selectedPos = onlineMaskCount + getIntent().getIntExtra("TrandingPos", 0);
                    } else {
                        selectedPos = getIntent().getIntExtra("TrandingPos", 0);
                    }
                }
            }
        }

        mMainFrame = findViewById(R.id.main_frame);
        // Downloaded frames load from their path string. Entries marked "offLine" load from their
        // resource id through getPathInt.
        if (!(arrFrame.get(selectedPos).getPathString().equalsIgnoreCase("offLine"))) {
            Glide.with(this).asBitmap().load(arrFrame.get(selectedPos).getPathString()).into(mMainFrame);
        } else {
            Glide.with(this).asBitmap().load(arrFrame.get(selectedPos).getPathInt()).into(mMainFrame);
        }

        mSurfaceView = findViewById(R.id.surfaceView);
        mLoader = findViewById(R.id.avi);
        recyclerPIPStyle = findViewById(R.id.recyclerPIPStyle);

        mFlipCamera = findViewById(R.id.iv_flipCamera);
        mFlashCameraButton = findViewById(R.id.iv_flash);
        selectGalleryButton = findViewById(R.id.iv_gallery);
        mIvGift = findViewById(R.id.iv_gift);

        // Only "basic" subscribers see the animated gift button, which opens the store link. Other
        // subscribers have the gift view and its layout hidden.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            AnimationDrawable frameAnimation = (AnimationDrawable) mIvGift.getBackground();
            frameAnimation.start();

            findViewById(R.id.iv_giftlayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlaystoreApps(getString(R.string.txt_share_app_via_gift));
                }
            });
        } else {
            mIvGift.setVisibility(View.GONE);
            findViewById(R.id.iv_giftlayout).setVisibility(View.GONE);
        }

        // The flash tag acts as a state code: 1 means off, 2 means torch on, and 3 means auto.
        // flashOnButton reads and advances it, so it must be set before any flashOnButton call.
        mFlashCameraButton.setTag(1);
        mFlashCameraButton.setImageResource(R.drawable.selector_flash_off);

        mCaptureImage = findViewById(R.id.captureImage);

        mFlipCamera.setOnClickListener(this);
        mFlashCameraButton.setOnClickListener(this);
        selectGalleryButton.setOnClickListener(this);

        // The preview and frame overlay share one square box as wide as the screen and centred
        // vertically. For example, a 1080-pixel-wide display gives 1080×1080, so the frame lines
        // up exactly over the camera image.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.x);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mSurfaceView.setLayoutParams(layoutParams);
        mMainFrame.setLayoutParams(layoutParams);

        recyclerPIPStyle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tapping a style updates selectedPos and reloads only the frame overlay. The mask and
        // icon are picked up later by index when the capture is handed on.
        PIPStyleAdapter styleAdapter = new PIPStyleAdapter(PIPCamActivity.this, arrIcon, new PIPStyleClickListener() {
            @Override
            public void onFilterClicked(int pos) {
                selectedPos = pos;
                if (!(arrFrame.get(selectedPos).getPathString().equalsIgnoreCase("offLine"))) {
                    Glide.with(PIPCamActivity.this).asBitmap().load(arrFrame.get(selectedPos).getPathString()).into(mMainFrame);
                } else {
                    Glide.with(PIPCamActivity.this).asBitmap().load(arrFrame.get(selectedPos).getPathInt()).into(mMainFrame);
                }
            }
        });
        recyclerPIPStyle.setAdapter(styleAdapter);
        styleAdapter.setSelectedPos(selectedPos);
        recyclerPIPStyle.scrollToPosition(selectedPos);

        // The render loop is started and the surface callback registered before init() starts the
        // back camera preview. The GLSurface itself is attached later, in surfaceCreated.
        holderCallBack = new HolderCallBack();
        mRender = new GLRenderer();
        mRender.startRender();
        mSurfaceView.getHolder().addCallback(holderCallBack);
        init();

        if (Camera.getNumberOfCameras() > 1) {
            mFlipCamera.setVisibility(View.VISIBLE);
        }

        // Hides the flash button on devices without a flash feature. init() repeats this check
        // whenever the back camera restarts.
        boolean hasCameraFlash = getBaseContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasCameraFlash) {
            mFlashCameraButton.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The shutter does not take a still picture. It installs a preview callback,
                    // so the next preview frame becomes the capture. Any failure getting the
                    // camera closes the screen.
                    mRender.cameraInstance().getCam().setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            // Turns the torch off as the frame is taken, so it is not left burning
                            // after capture.
                            if ((int) mFlashCameraButton.getTag() == 2) {
                                flashOnButton();
                            }

                            // Convert the NV21 preview frame to a bitmap via JPEG
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                            yuv.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, baos);
                            byte[] jpegBytes = baos.toByteArray();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();

                            Matrix matrix = new Matrix();

                            // Preview frames arrive sideways. The back lens turns them 90°, and
                            // the front lens turns them -90° and mirrors them horizontally. For
                            // example, a 1280×720 preview becomes a 720×1280 portrait bitmap.
                            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                matrix.postRotate(90);
                            }
                            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                matrix.postRotate(-90);
                                matrix.postScale(-1, 1, 0, 0);
                            }
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height, matrix, false);

                            // The rotated image is re-encoded at full quality and decoded back
                            // only to get a bitmap for sizing the square crop. The crop itself is
                            // taken from rotatedBitmap.
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] array = bos.toByteArray();
                            localBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

                            int dimension = getSquareCropDimensionForBitmap(localBitmap);

                            // extractThumbnail scales and centre-crops the rotated frame into a
                            // square of the computed side, matching the square on-screen preview.
                            localBitmap = ThumbnailUtils.extractThumbnail(rotatedBitmap, dimension, dimension);

                            // Stopping the preview and clearing the callback here means only the
                            // first frame after the tap is used. Later frames do not overwrite
                            // localBitmap.
                            mRender.cameraInstance().getCam().stopPreview();
                            mRender.cameraInstance().getCam().setPreviewCallback(null);

                            mLoader.setVisibility(View.VISIBLE);
                            mLoader.show();
                            // The loader is shown, and the save starts one second later on a
                            // background task.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new saveImageTask().execute();
                                }
                            }, 1000);
                        }
                    });
                } catch (Exception e) {
                    onBackPressed();
                }


            }

        });
    }

    @Override
    protected void onDestroy() {
        // The renderer is released and then nulled. After that, hasFlash returns false instead of
        // touching the camera.
        mRender.stopPreview();
        mRender.release();
        mRender = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Switches off a torch that is on, so the light does not stay lit while the activity is
        // paused.
        if ((int) mFlashCameraButton.getTag() == 2) {
            flashOnButton();
        }
    }

    @Override
    protected void onResume() {
        // Restarts the preview for whichever lens cameraId names. The flash is reset first, so the
        // button returns to the off state.
        if ((int) mFlashCameraButton.getTag() == 2) {
            flashOnButton();
        }
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            init();
        } else {
            initFront();
        }
        super.onResume();
    }

    public void init() {
        // Starts the back camera preview and shows the flash button only when the device reports a
        // camera flash.
        mRender.startPreview();
        boolean hasCameraFlash = getBaseContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasCameraFlash) {
            mFlashCameraButton.setVisibility(View.GONE);
        } else {
            mFlashCameraButton.setVisibility(View.VISIBLE);
        }
    }

    public void initFront() {
        // Starts the front camera preview, then asks the open camera about flash support 500 ms
        // later, once startFrontPreview has run. The button is shown or hidden from that answer.
        mRender.startFrontPreview();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFlash()) {
                    mFlashCameraButton.setVisibility(View.VISIBLE);
                } else {
                    mFlashCameraButton.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Reports flash support only when the renderer, camera and parameters all exist, a current
     * flash mode is set, and the supported modes are more than just "off". Any null or exception
     * gives false.
     */
    public boolean hasFlash() {
        try {
            Camera.Parameters params;
            if (mRender == null)
                return false;
            if (mRender.cameraInstance() == null)
                return false;
            if (mRender.cameraInstance().getCam() == null)
                return false;
            if (mRender.cameraInstance().getCam().getParameters() == null)
                return false;
            params = mRender.cameraInstance().getCam().getParameters();
            if (params == null)
                return false;
            List<String> flashModes = params.getSupportedFlashModes();
            if (params.getFlashMode() == null) {
                return false;
            }
            if (flashModes == null || flashModes.isEmpty()) {
                return false;
            }
            if (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void showFlashButton(Camera.Parameters params) {
        // Shows the button only if the device has a flash feature, the parameters report a flash
        // mode and a supported flash list, and more than one focus mode is supported.
        boolean showFlash = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH) && params.getFlashMode() != null && params.getSupportedFlashModes() != null && params.getSupportedFocusModes().size() > 1;
        mFlashCameraButton.setVisibility(showFlash ? View.VISIBLE : View.GONE);
    }

    private void flipCamera() {
        // Toggles between the back and front lens ids. The torch is switched off before the new
        // preview starts.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;

        if ((int) mFlashCameraButton.getTag() == 2) {
            flashOnButton();
        }
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            init();
        } else {
            initFront();
        }
    }

    /**
     * Steps the flash state by tag. Tag 1 turns on the torch and moves to 2, tag 2 turns it off
     * and moves to 1, and tag 3 sets auto and moves to 1. A failure while setting parameters is
     * swallowed and leaves the tag unchanged. Nothing happens without an open camera.
     */
    private void flashOnButton() {
        if (mRender.cameraInstance().getCam() != null) {
            try {
                if ((int) mFlashCameraButton.getTag() == 1) {
                    Camera.Parameters parameters = mRender.cameraInstance().getCam().getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mRender.cameraInstance().getCam().setParameters(parameters);
                    mFlashCameraButton.setTag(2);
                    mFlashCameraButton.setImageResource(R.drawable.selector_flash_on);
                } else if ((int) mFlashCameraButton.getTag() == 2) {
                    Camera.Parameters parameters = mRender.cameraInstance().getCam().getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mRender.cameraInstance().getCam().setParameters(parameters);
                    mFlashCameraButton.setTag(1);
                    mFlashCameraButton.setImageResource(R.drawable.selector_flash_off);
                } else if ((int) mFlashCameraButton.getTag() == 3) {
                    Camera.Parameters parameters = mRender.cameraInstance().getCam().getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    mRender.cameraInstance().getCam().setParameters(parameters);
                    mFlashCameraButton.setImageResource(R.drawable.ic_flash_auto);
                    mFlashCameraButton.setTag(1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flipCamera:
                flipCamera();
                break;
            case R.id.iv_flash:
                flashOnButton();
                break;
            case R.id.iv_gallery:
                openGalleryPIP();
                break;
        }
    }

    protected void openGalleryPIP() {
        // The gallery opens only once storage write permission is granted. Otherwise the
        // permission is requested, and onRequestPermissionsResult continues from there.
        int result = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            callOpenGalleryIntentPIP();
        } else {
            showMenuPIP(GALLERY_INTENT_CALLED_PIP);
        }
    }

    private void callOpenGalleryIntentPIP() {
        // Opens a picker over external images inside a chooser, using the gallery request code
        // that onActivityResult matches.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String title = getString(R.string.txt_select_picture);
        Intent chooser = Intent.createChooser(i, title);
        startActivityForResult(chooser, GALLERY_INTENT_CALLED_PIP);
    }

    public void showMenuPIP(final int code) {

        switch (code) {
            case GALLERY_INTENT_CALLED_PIP:
                // Only the gallery code triggers a request here. The answer comes back under the
                // permission request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP:
                // The permission is checked again instead of reading grantResults.
                int result = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    callOpenGalleryIntentPIP();
                } else {
                    Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image's URI becomes selectedImageUri, and its file path is resolved with
        // PathUtil before API 19 or getPath from then on. A non-empty path sends the URI on to
        // cropping.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                if (requestCode == GALLERY_INTENT_CALLED_PIP
                        || requestCode == GALLERY_KITKAT_INTENT_CALLED_PIP) {
                    if (requestCode == GALLERY_INTENT_CALLED_PIP) {
                        selectedImageUri = data.getData();
                        if (Build.VERSION.SDK_INT < 19) {
                            try {
                                selectedImagePath = PathUtil.getPath(PIPCamActivity.this,
                                        selectedImageUri);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            selectedImagePath = getPath(selectedImageUri);
                        }
                    } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED_PIP) {
                        selectedImageUri = data.getData();
                        // For the KitKat request code, the read and write grants carried on the
                        // result intent are kept as persistable permission on the URI before its
                        // path is resolved.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (selectedImageUri != null) {
                            getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                            if (Build.VERSION.SDK_INT < 19) {
                                try {
                                    selectedImagePath = PathUtil.getPath(PIPCamActivity.this,
                                            selectedImageUri);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                selectedImagePath = getPath(selectedImageUri);
                            }
                        }
                    } else {
                        selectedImagePath = selectedOutputPath;
                    }
                }
                if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                    onPhotoTaken();
                }
            } else if (requestCode == REQUEST_CODE_CROPPING) {

                // This branch runs for results that carry no data URI. The cropped image comes
                // back as the "croppedUri" extra.
                if (data.hasExtra("croppedUri")) {
                    Uri croppedUri = data.getParcelableExtra("croppedUri");
                    handleUri(croppedUri);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the cropped URI to a file path and opens the editing screen with the style index
     * and the source screen. It marks the image as cropped with "CropReq" set to "Yes", and passes
     * no mask or frame lists.
     */
    private void handleUri(Uri fileUri) {
        if (Build.VERSION.SDK_INT < 19) {
            try {
                selectedImagePath = PathUtil.getPath(PIPCamActivity.this,
                        fileUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            selectedImagePath = getPath(fileUri);
        }
        Intent intent = new Intent(PIPCamActivity.this, PIPMakingStickerActivity.class);
        intent.putExtra("Style", selectedPos);
        intent.putExtra("selectedImagePath", selectedImagePath);
        intent.putExtra("FromMain", from);
        intent.putExtra("CropReq","Yes");
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void onPhotoTaken() {
        // Opens the cropper for the picked image. Its result returns under REQUEST_CODE_CROPPING
        // and reaches handleUri.
        startActivityForResult(CropImageActivityWoman.createIntent(this, selectedImageUri), REQUEST_CODE_CROPPING);
    }

    /**
     * Links the SurfaceView's lifecycle to the renderer. surfaceCreated must run before
     * surfaceChanged, because surfaceChanged uses the GLSurface it creates.
     */
    private class HolderCallBack implements SurfaceHolder.Callback {

        private GLSurface mGLSurface;

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Wraps the new surface at its current frame size and registers it, so the renderer
            // starts drawing the camera into it.
            mGLSurface = new GLSurface(holder.getSurface(),
                    holder.getSurfaceFrame().width(),
                    holder.getSurfaceFrame().height());
            mRender.addSurface(mGLSurface);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Updates the GL viewport to the new size and asks for a redraw.
            mGLSurface.setViewport(0, 0, width, height);
            mRender.requestRender();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Unregisters the surface so the renderer stops drawing into it once the view's
            // surface is gone.
            mRender.removeSurface(mGLSurface);
        }

    }

    /**
     * Saves the captured bitmap off the main thread. It returns null on success or the exception
     * to report, and onPostExecute acts on that.
     */
    private class saveImageTask extends AsyncTask<String, String, Exception> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {

            if (localBitmap != null) {
                Bitmap src = localBitmap;
                // The photo goes into the app folder on external storage under a fixed name, so
                // each capture overwrites the previous one.
                File dir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = getString(R.string.app_click_file) + ".png";
                file = new File(dir, fileName);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    src.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Uri photoURI = null;
                    // Below API 26 the saved file gets a plain file URI. From API 26 on it gets a
                    // content URI from the app's FileProvider authority.
                    if (Build.VERSION.SDK_INT < 26) {
                        photoURI = Uri.fromFile(file);
                    } else {
                        photoURI = FileProvider.getUriForFile(PIPCamActivity.this, "com.bravonex.pipcamera.provider", file);
                    }
                    if (photoURI != null) {
                        savedImageUri = photoURI;
                    }
                } catch (Exception e) {
                    return e;
                }
            } else {
                // A missing capture is reported as an exception carrying a localized message.
                // onPostExecute then shows it in a toast.
                return new Exception(getString(R.string.txt_image_not_Detacted));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            mLoader.hide();
            mLoader.setVisibility(View.GONE);

            // On success, the editing screen gets the style index, the source screen, all three
            // style lists and the image path. The path is resolved from the saved URI below API
            // 26, or taken straight from the saved file from then on.
            if (e == null) {
                Intent intent = new Intent(PIPCamActivity.this, PIPMakingStickerActivity.class);
                intent.putExtra("Style", selectedPos);
                intent.putExtra("FromMain", from);

                intent.putExtra("Mask", arrMask);
                intent.putExtra("Frame", arrFrame);
                intent.putExtra("Icon", arrIcon);

                try {
                    if (Build.VERSION.SDK_INT < 26) {
                        intent.putExtra("selectedImagePath", PathUtil.getPath(PIPCamActivity.this,
                                savedImageUri));
                    } else {
                        intent.putExtra("selectedImagePath", file.getPath());
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                }
            } else {
                // On failure, the loader is already hidden, and the exception text is shown as a
                // toast while the user stays on the camera screen.
                Log.e("errorSavingMain", "error");
                Toast.makeText(PIPCamActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
