/*
 * Sends a QR attendance check-in or check-out request through the base task's mashup call and acts
 * on the reply. executeTask records which action was requested, and the response callbacks switch
 * on that action. They read status and errorCode from the output object and write attendance flags
 * and messages to shared preferences. For check-in they finish the scanning QrActivity; for
 * check-out they show a dialog and refresh the dashboard. Callers supply the QrActivity, the
 * progress dialog and the dashboard fragment through setters before the reply arrives; the
 * check-out result branches need the dialog and the dashboard to be set.
 */
package com.melralor.au.torrens.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.DashboardStudentFragment;
import com.melralor.au.torrens.utils.GpsUtils;
import com.melralor.au.torrens.utils.LocationUpdatesService;
import com.melralor.zubron.exception.MelralorException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRTask extends MelralorTask {

    private String action;

    /**
     * Field initializers run after the base constructor, so this relies on getContext() already
     * returning the context given to the constructor. Naming the file after the package makes it
     * the same file WelcomeActivity reads.
     */
    public SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

    /**
     * One editor is shared by all branches; values staged on it are written only when a branch
     * calls commit.
     */
    public SharedPreferences.Editor edit = sharedPref.edit();


    /**
     * Scanner screen for check-in; the entry branches update its mProgressDialog and isRead fields
     * directly.
     */
    private QrActivity qrActivity;
    private ProgressDialog mProgressDialog;
    DashboardStudentFragment dashboardStudentFragment;

    public QRTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String actionModule, HashMap<String, Object> urlParams) {
        // The action is kept because the response callbacks receive only the response and need it
        // to choose their branch.
        this.action = action;
        this.showError = true;

        // Both actions send the same request through callMashup with the caller's module and
        // parameters. Only the exit action shows this task's progress dialog; for entry, the
        // scanner's own dialog is dismissed later. Any other action sends nothing, and the method
        // returns false in every case.
        switch (action) {

            case QRConstants.QR_ENTRY:
                this.callMashup(actionModule, urlParams);
                break;

            case QRConstants.QR_EXIT:
                this.callMashup(actionModule, urlParams);
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
                break;
        }

        return false;

    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // When the response is null after the base handling, nothing is processed and no dialog is
        // dismissed on this path.
        if (this.response != null) {

            switch (action) {
                case QRConstants.QR_ENTRY:

                    // The scanner's dialog is dismissed and isRead cleared before parsing, so this
                    // happens even if the JSON proves malformed.
                    if (qrActivity != null) {
                        qrActivity.mProgressDialog.dismiss();
                        qrActivity.isRead = false;
                    }

                    try {
                        // Throws JSONException if output, status or errorCode is missing or of the
                        // wrong type. The catch below only prints it, so the scanner stays open.
                        JSONObject data = this.response.getJSONObject(QRConstants.QR_RESPONSE);

                        // These defaults last only while data is null; otherwise both values are
                        // overwritten from the response.
                        String status = "ERR";
                        int errorCode = 0;

                        if (data != null) {
                            status = data.getString("status");
                            errorCode = data.getInt("errorCode");
                        }
                        switch (status) {
                            // Successful check-in: marks the user checked in and stores the server
                            // message. It also stores today's date as dd/MM/yyyy in the device's
                            // default time zone, then closes the scanner.
                            case "OK":
                                edit.putBoolean("isAttendanceCheckedIn", true);
                                edit.putBoolean("showAttendanceCheckedIn", true);
                                edit.putString("QRmessage", data.getString("message"));
                                try {
                                    Calendar now = Calendar.getInstance();
                                    SimpleDateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy");
                                    String fileDate = formattedDate.format(now.getTime());
                                    edit.putString("checkinDate", fileDate);
                                } catch (Exception e) {

                                }
                                edit.commit();

                                if (qrActivity != null) {
                                    qrActivity.finish();
                                }
                                break;
                            case "NOK":
                                // Codes 1 and 3 also record a check-in, set markOutAttendance, and
                                // store campusCode when present; the empty catch ignores a missing
                                // campusCode. Codes 4 to 7 store the message with QRerror set. Any
                                // other code commits nothing and leaves the scanner open.
                                switch (errorCode) {
                                    case 1:
                                    case 3:
                                        try {
                                            edit.putString("campusCode", data.getString("campusCode"));
                                        } catch (Exception e) {

                                        }
                                        edit.putBoolean("isAttendanceCheckedIn", true);
                                        edit.putBoolean("markOutAttendance", true);
                                        edit.putString("QRmessage", data.getString("message"));
                                        try {
                                            Calendar now = Calendar.getInstance();
                                            SimpleDateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy");
                                            String fileDate = formattedDate.format(now.getTime());
                                            edit.putString("checkinDate", fileDate);
                                        } catch (Exception e) {

                                        }
                                        edit.commit();
                                        if (qrActivity != null) {
                                            qrActivity.finish();
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        edit.putString("QRmessage", data.getString("message"));
                                        edit.putBoolean("QRerror", true);
                                        edit.commit();
                                        if (qrActivity != null) {
                                            qrActivity.finish();
                                        }
                                        break;
                                }
                                break;
                            // Any status other than OK or NOK, including the ERR default, shows
                            // the generic error toast and closes the scanner.
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                if (qrActivity != null) {
                                    qrActivity.finish();
                                }
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case QRConstants.QR_EXIT:
                    try {
                        JSONObject data = this.response.getJSONObject(QRConstants.QR_RESPONSE);

                        String status = "ERR";
                        int errorCode = 0;

                        if (data != null) {
                            status = data.getString("status");
                            errorCode = data.getInt("errorCode");
                        }
                        switch (status) {
                            // Successful check-out: clears both check-in flags and shows the
                            // goodbye dialog with the server message. If the dashboard fragment is
                            // visible, it also switches the attendance tile back to the check-in
                            // image and text.
                            case "OK":
                                mProgressDialog.dismiss();
                                edit.putBoolean("isAttendanceCheckedIn", false);
                                edit.putBoolean("showAttendanceCheckedIn", false);
                                edit.commit();
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.qr_goodbye_title))
                                        .setMessage(data.getString("message"))
                                        .setCancelable(true)
                                        .setPositiveButton(context.getString(R.string.ok), null)
                                        .create()
                                        .show();
                                if (dashboardStudentFragment.isVisible) {
                                    dashboardStudentFragment.attendanceImage
                                            .setImageResource(R.drawable.lock_qr);
                                    dashboardStudentFragment.attendanceTextview.setText(context
                                            .getString(R.string.dash_checkin));
                                }
                                break;
                            case "NOK":
                                switch (errorCode) {
                                    // Code 2 also clears the check-in flags and updates the
                                    // dashboard like OK. It then shows the server message as a
                                    // question, and Yes leads to the permission check below.
                                    case 2:
                                        mProgressDialog.dismiss();
                                        edit.putBoolean("isAttendanceCheckedIn", false);
                                        edit.putBoolean("showAttendanceCheckedIn", false);
                                        edit.commit();
                                        new AlertDialog.Builder(context)
                                                .setMessage(data.getString("message"))
                                                .setCancelable(true)
                                                .setTitle(context.getString(R.string.qr_alert_title))
                                                .setNegativeButton(R.string.cancel, null)
                                                .setPositiveButton(context.getString(R.string.btn_yes), (dialog, which) -> {
                                                    Boolean isCameraAllowed =
                                                            (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                                                    Boolean isLocationAllowed = (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

                                                        // Either the camera or the fine location permission
                                                        // is enough; with neither granted, Yes does nothing.
                                                        if (isCameraAllowed  || isLocationAllowed) {
                                                            GpsUtils gpsUtils = new GpsUtils(getContext());
                                                            // The isGpsOn value is not read, so
                                                            // LocationUpdatesService and QrActivity start
                                                            // whenever GpsUtils invokes this callback.
                                                            gpsUtils.turnGPSOn(isGpsOn -> {
                                                                Intent intent = new Intent(context, LocationUpdatesService.class);
                                                                context.startService(intent);
                                                                Intent i = new Intent(context, QrActivity.class);
                                                                context.startActivity(i);
                                                            });
                                                        }
                                                })
                                                .create()
                                                .show();
                                        if (dashboardStudentFragment.isVisible) {
                                            dashboardStudentFragment.attendanceImage
                                                    .setImageResource(R.drawable.lock_qr);
                                            dashboardStudentFragment.attendanceTextview.setText(context
                                                    .getString(R.string.dash_checkin));
                                        }
                                        break;
                                    // Other exit error codes only show the message under the error
                                    // title; preferences and the dashboard stay unchanged.
                                    default:
                                        mProgressDialog.dismiss();
                                        new AlertDialog.Builder(context)
                                                .setMessage(data.getString("message"))
                                                .setCancelable(true)
                                                .setTitle(context.getString(R.string.qr_error_title))
                                                .setPositiveButton(context.getString(R.string.ok), null)
                                                .create()
                                                .show();
                                }
                                break;
                            // An exit status other than OK or NOK shows the server message under
                            // the error title without changing stored state.
                            default:
                                mProgressDialog.dismiss();
                                new AlertDialog.Builder(context)
                                        .setMessage(data.getString("message"))
                                        .setCancelable(true)
                                        .setTitle(context.getString(R.string.qr_error_title))
                                        .setPositiveButton(context.getString(R.string.ok), null)
                                        .create()
                                        .show();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
           if (QRConstants.QR_ENTRY == action) {
                if (this.qrActivity != null) {
                    this.qrActivity.mProgressDialog.dismiss();
                }
            } else if (QRConstants.QR_EXIT == action) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
           if (QRConstants.QR_ENTRY == action) {
                if (qrActivity != null) {
                    qrActivity.mProgressDialog.dismiss();
                    qrActivity.finish();
                }
            } else if (QRConstants.QR_EXIT == action) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
    }

    public QrActivity getQrActivity() {
        return qrActivity;
    }

    /**
     * Must be set before the entry reply arrives for the scanner's dialog to be dismissed and the
     * activity closed; a null value skips those steps.
     */
    public void setQrActivity(QrActivity qrActivity) {
        this.qrActivity = qrActivity;
    }

    /**
     * Shown by executeTask for exit and dismissed by the exit callbacks. The exit response
     * branches call dismiss on it directly, so it must be set before an exit request.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Needed by the exit OK and code 2 branches, which read isVisible on it directly.
     */
    public void setDashboard(DashboardStudentFragment dashboardStudentFragment) {
        this.dashboardStudentFragment = dashboardStudentFragment;
    }
}
