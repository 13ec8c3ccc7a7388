/*
 * Exercises QR attendance from the home dashboard. The helpers sign in with a camera, permissions
 * granted and GPS on, then tap the attendance tile and grant its two-permission request. They run
 * the location service that the tile started and feed the scanner's camera a synthetic preview
 * frame that carries a QR code. The outcome is read back from shared preferences, from the tile's
 * label, and from the dialog text on the next HomeActivity launch.
 */
package com.melralor.au.torrens.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;
import com.melralor.au.torrens.utils.LocationUpdatesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * A campus QR payload; the scans below pair it with one position that is accepted and one that
     * is refused.
     */
    private static final String SYDNEY = "https://attendance.university.example/qr?campuscode=SYD&campusname=Sydney";

    /** Signs in with a camera, the permissions granted and location on. */
    static Activity signInWithCameraAndLocation() throws Exception {
        Activity home = Host.signIn();
        // Permissions are granted on the application shadow so runtime checks pass; the tile still
        // issues a request, which tapAttendance answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Registers camera 0 so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        locationOn(home);
        return home;
    }

    static LocationManager locationOn(Context context) {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both the location switch and the GPS provider are turned on, because the scan fix is
        // placed on the GPS provider.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    /** Taps the attendance tile and answers the permission request as granted. */
    static void tapAttendance(Activity home) {
        home.findViewById(R.id.dash_attendance_container).performClick();
        // The grant array has two entries to match the two permissions answered here; the request
        // comes from the tile click just made.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the location service started, and shows the scanner a frame holding the QR code. */
    static void scan(Activity home, String code, double latitude, double longitude) throws Exception {
        // Robolectric does not run started services on its own, so the service is built from the
        // intent the tile started and is created by hand.
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class, shadowOf(home).getNextStartedService()).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The GPS fix is set on the service's own LocationManager before startCommand, so it is
        // already in place when the service starts.
        shadowOf(locationOn(service.get())).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        service.startCommand(0, 1);
        // Host.follow returns the scanner activity that the tile opened.
        QrActivity scanner = Host.follow(home);
        // The camera field of CameraManager is read by reflection to reach the Camera the scanner
        // opened, so its preview callback can be driven.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn as a square whose side equals the preview height, so it fits inside
        // the frame.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        // The buffer is sized for a YUV 4:2:0 frame: width times height luma bytes plus half as
        // many chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written. Dark modules become 0, and every other pixel
                // becomes 255, including the columns past the code's width. The chroma bytes stay
                // 0.
                frame[y * size.width + x] = (byte) (x < matrix.getWidth() && matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The reply is asynchronous, so the test polls until the scanner is finishing.
        Host.waitFor("the attendance reply", scanner::isFinishing);
    }

    static String dialogMessage() {
        // Reads the message text of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checkInByQrThenCheckOut() throws Exception {
        Activity home = signInWithCameraAndLocation();
        tapAttendance(home);
        scan(home, SYDNEY, -33.8832, 151.2004);
        SharedPreferences prefs = home.getSharedPreferences(home.getPackageName(), 0);
        assertTrue(prefs.getBoolean("isAttendanceCheckedIn", false));
        // The latitude of the scan fix is stored as a string.
        assertEquals("-33.8832", prefs.getString("latitude", ""));

        Activity back = Host.launch(HomeActivity.class);
        // The campus welcome is read from a dialog on the next HomeActivity launch.
        assertEquals("Welcome to the Sydney campus!", dialogMessage());
        // After check-in, the tile's label shows the check-out string.
        assertEquals(back.getString(R.string.dash_checkout), ((TextView) back.findViewById(R.id.dash_attendance_text)).getText().toString());

        tapAttendance(back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.waitFor("the goodbye", () -> dialogMessage().startsWith("Goodbye"));
        assertEquals(back.getString(R.string.dash_checkin), ((TextView) back.findViewById(R.id.dash_attendance_text)).getText().toString());
    }

    @Test
    public void offCampusAndUnknownCodesAreRefusedAndAMissedCheckInIsOffered() throws Exception {
        Activity home = signInWithCameraAndLocation();
        // A separate HomeActivity takes the refused permissions, while home later takes the
        // granted path.
        Activity denied = Host.launch(HomeActivity.class);
        denied.findViewById(R.id.dash_attendance_container).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // When both permissions are denied, the app starts the system settings page for this app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
        tapAttendance(home);
        // The same campus code, scanned at a position away from the campus, is refused.
        scan(home, SYDNEY, -34.9285, 138.6007);
        Host.launch(HomeActivity.class);
        assertEquals("You are not on the Sydney campus.", dialogMessage());

        Activity again = Host.launch(HomeActivity.class);
        tapAttendance(again);
        // A code with an unknown campus is refused even at the campus position.
        scan(again, "https://attendance.university.example/qr?campuscode=XYZ&campusname=Nowhere", -33.8832, 151.2004);
        Host.launch(HomeActivity.class);
        assertEquals("This QR code is not a campus code.", dialogMessage());

        Activity onCampus = Host.launch(HomeActivity.class);
        tapAttendance(onCampus);
        scan(onCampus, SYDNEY, -33.8832, 151.2004);
        // Removing the backend's check-in record while the app still holds its own check-in makes
        // the next tap end in the offer to check in.
        Host.backend.userByNC("ana.lopez").remove("checkedInAt");
        Activity later = Host.launch(HomeActivity.class);
        tapAttendance(later);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.waitFor("the offer to check in", () -> "You are not checked in. Check in now?".equals(dialogMessage()));
    }
}
