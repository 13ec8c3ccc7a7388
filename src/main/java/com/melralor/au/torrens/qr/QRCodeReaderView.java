/*
 * Drives the camera from the surface lifecycle and decodes preview frames with ZXing. The
 * constructor makes the view its own holder callback: surface creation opens the camera driver,
 * each surface change starts the preview, and destruction closes it. Each frame handed to
 * onPreviewFrame is decoded, and the result goes to the one listener.
 */
package com.melralor.au.torrens.qr;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the camera preview and decodes the QR codes in its frames: the listener gets each code's
 * text and where it stands, or hears that a frame held none or that there is no camera.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        /**
         * Points are the ZXing result points as PointF, in preview-frame pixels, not view
         * coordinates.
         */
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        /**
         * Called once for each frame in which no code was found.
         */
        void QRCodeNotFoundOnCamImage();
    }

    private final CameraManager cameraManager;
    /**
     * One reader serves every frame and is reset in onPreviewFrame's finally block.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * While null, frames are not decoded and cameraNotFound does nothing.
     */
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        cameraManager = new CameraManager(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.openDriver();
    }

    void cameraNotFound() {
        if (listener != null) listener.cameraNotFound();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and again on every size or format change, so startPreview can
        // be called more than once.
        cameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.closeDriver();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no listener, nobody would get the outcome, so decoding is skipped.
        if (listener == null || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is the crop (left 0, top 0, full width and height), not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] resultPoints = result.getResultPoints();
            // Each point keeps its values: a ZXing point at (120.5, 340.0) becomes PointF(120.5,
            // 340.0).
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (NotFoundException e) {
            // Only this failure reaches the listener; other decode errors are dropped.
            listener.QRCodeNotFoundOnCamImage();
        } catch (Exception e) {
            // A code seen but not readable: wait for a better frame.
        } finally {
            reader.reset();
        }
    }
}
