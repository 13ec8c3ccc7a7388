package com.melralor.au.torrens.qr;

import android.hardware.Camera;
import android.util.Log;

import com.melralor.au.torrens.qr.open.OpenCameraManager;

import java.io.IOException;

/**
 * The camera of a QRCodeReaderView: opened on the first preview, its frames handed to the view.
 */
public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    private final QRCodeReaderView view;
    private Camera camera;

    CameraManager(QRCodeReaderView view) {
        this.view = view;
    }

    /**
     * Opens the camera when needed; when the device has none, the view's listener is told.
     */
    boolean openDriver() {
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            camera = new OpenCameraManager().build().open();
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(view.getHolder());
                } catch (IOException e) {
                    Log.d(TAG, "No preview display: " + e.getMessage());
                }
            }
        }
        if (camera == null) view.cameraNotFound();
        return camera != null;
    }

    public void startPreview() {
        if (openDriver()) {
            camera.setPreviewCallback(view);
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
