package com.melralor.au.torrens.qr.open;

import android.hardware.Camera;

/**
 * All calls to "Camera" that are invoked from this library should route through here,
 * so that alternative versions can be substituted in as necessary.
 *
 * @see DefaultOpenCameraInterface
 */
public interface OpenCameraInterface {

  /**
   * Returns an opened Camera. The caller owns it and must release it when done.
   */
  Camera open();

}
