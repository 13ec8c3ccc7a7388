/*
 * Scans a QR code, reads the campuscode and campusname query parameters from its text as a URI,
 * saves them in shared preferences and sends an "entry" attendance record built from the stored
 * user identity and last saved coordinates through QRTask. The static isRead flag lets only one
 * decoded code through until it is reset by onCreate, onPause or the error dialog's OK button.
 * Camera preview stops on a read and restarts on resume, after the error dialog or on back.
 * Destroying the activity stops LocationUpdatesService.
 */
package com.melralor.au.torrens.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.utils.LocationUpdatesService;

import java.util.HashMap;

/*
 * Integrate the code scanner into an Activity
 */
public class QrActivity extends ActivityMelralor implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Static, so its value outlives any one instance; once set to true, later decoded frames are
     * ignored.
     */
    public static boolean isRead = false;

    public static Context context;

    private static final String SCREEN_NAME = "QR READER";

    SharedPreferences.Editor edit;

    private QRCodeReaderView mydecoderview;
    private SharedPreferences user;

    public static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_scan);

        context = this;

        setTitle(getString(R.string.qr_title));

        // Reset here because the static flag may still be true from an earlier instance of this
        // screen.
        isRead = false;

        // Preferences file named after the package in private mode (0); the same editor is reused
        // for every scan.
        user = this.getSharedPreferences(getPackageName(), 0);
        edit = user.edit();

        mydecoderview = findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(QrActivity.this);

        // Shown just before the request is sent and cannot be dismissed by the user.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed in View
    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        if (!isRead) {

            isRead = true;
            // Freezes the camera so no further codes are decoded while the request or error dialog
            // is pending.
            mydecoderview.getCameraManager().stopPreview();

            String heCode = "";
            String heName = "";
            try {
                // Uri.getQueryParameter returns null for a missing parameter, so a code without
                // campuscode still goes on to be sent; only an exception or empty text leads to
                // the error dialog.
                Uri uri = Uri.parse(text);

                heCode = uri.getQueryParameter("campuscode");
                heName = uri.getQueryParameter("campusname");

            }
            catch(Exception ex) {
                heName = "";
                // Nulling the text sends the flow to the error dialog below.
                text = null;
            }

            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("userId", user.getString("userId",  null));
            params.put("userNC", user.getString("userNC",  null));
            params.put("roleId", user.getString("profile", null));
            params.put("userName", user.getString("name",  null));
            // The email field is filled from the same "userNC" key as userNC.
            params.put("email", user.getString("userNC",  null));

            params.put("campusCode", heCode);
            params.put("campusName", heName);

            params.put("attendanceType", "entry");

            // Coordinates default to empty strings when no location has been saved.
            params.put("latitude", user.getString("latitude", ""));
            params.put("longitude", user.getString("longitude", ""));

            // Saved before the text is checked, so even a failed scan overwrites the stored
            // campus; commit writes synchronously.
            edit.putString("campusCode", heCode);
            edit.putString("campusName", heName);
            edit.commit();

            params.put("location", "");

            if ((text == null) || (text.equals(""))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    // Re-arms scanning so the user can try another code.
                    isRead = false;
                    mydecoderview.getCameraManager().startPreview();
                });
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.qr_error));
                builder.show();
            }
            else {
                mProgressDialog.show();
                executeTask(params);
            }
        }
    }

    /**
     * Sends the parameters with action "QR_ENTRY" and remote method "markAttendanceClient"; the
     * task also gets this activity through setQrActivity.
     */
    private void executeTask(HashMap<String, Object> params) {

        QRTask task = new QRTask(this);

        task.setQrActivity(this);

        task.executeTask("QR_ENTRY", "markAttendanceClient", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag so a new scan is accepted when the screen comes back.
        isRead = false;
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void onBackPressed() {

        // Re-registers the listener and restarts preview before the activity finishes.
        mydecoderview.setOnQRCodeReadListener(QrActivity.this);
        mydecoderview.getCameraManager().startPreview();
        super.onBackPressed();
    }

    // Stop the service
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, LocationUpdatesService.class));
    }
}
