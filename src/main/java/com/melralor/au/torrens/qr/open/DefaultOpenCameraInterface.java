/*
 * Opens the device camera with Camera.open(), which gives the first back-facing camera.
 */
package com.melralor.au.torrens.qr.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}
