package com.bravonex.pipcamera.surface;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the back or front camera and runs its preview. The camera part is real; drawing the
 * preview onto the added surfaces is a plain stand-in: the camera previews into the renderer's
 * SurfaceTexture and nothing is drawn on the surfaces.
 */
public class GLRenderer {
    private final List<GLSurface> surfaces = new ArrayList<>();
    private SurfaceTexture previewTexture;

    public void startRender() {
        previewTexture = new SurfaceTexture(0);
    }

    public void startPreview() {
        open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void startFrontPreview() {
        open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Closes the open camera and opens the first one facing that way. It is opened on the calling
     * (main) thread, so its preview callbacks come on the main thread too.
     */
    private void open(int facing) {
        stopPreview();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    Camera camera = Camera.open(id);
                    cameraInstance().camera = camera;
                    camera.setPreviewTexture(previewTexture);
                    camera.startPreview();
                } catch (Exception e) {
                    // no camera to use (in use elsewhere or not allowed): no preview
                }
                return;
            }
        }
    }

    /**
     * Stops the preview and closes the camera.
     */
    public void stopPreview() {
        Camera camera = cameraInstance().camera;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            cameraInstance().camera = null;
        }
    }

    public void release() {
        stopPreview();
        surfaces.clear();
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    public void addSurface(GLSurface surface) {
        surfaces.add(surface);
    }

    public void removeSurface(GLSurface surface) {
        surfaces.remove(surface);
    }

    /**
     * Stand-in: nothing is drawn.
     */
    public void requestRender() {
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.INSTANCE;
    }

    /**
     * The device's one open camera.
     */
    public static class CameraInstance {
        private static final CameraInstance INSTANCE = new CameraInstance();
        private Camera camera;

        public static CameraInstance getInstance() {
            return INSTANCE;
        }

        public Camera getCam() {
            return camera;
        }
    }
}
