package com.melralor.au.torrens.qr.open;

/**
 * Gives the way to open the device's camera.
 */
public final class OpenCameraManager {

    public OpenCameraInterface build() {
        return new DefaultOpenCameraInterface();
    }
}
