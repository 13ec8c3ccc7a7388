/*
 * Base class for server calls through the Zubron client. A subclass fills a parameter map and
 * calls one of the call methods. The result comes back through the Zubron callbacks, which store
 * the parsed payload in response and close the dialog. App-wide settings are read once per
 * process, by name, from the app's Constants class. Preferences named after the package hold login
 * state and refresh timing. Each call method records the name and parameters, checks connectivity,
 * adds device fields and dispatches the request; with no network it shows a toast.
 */
package com.melralor.appcore.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melralor.appcore.R;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.zubron.ZubronFactory;
import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MelralorTask implements ZubronMashupResponse, IMelralorTask, ZubronPushResponse {

    private static final String TAG = MelralorTask.class.getSimpleName();
    private static boolean LOG = true;

    /**
     * These statics run at class load, in textual order, before the static block below;
     * ModulesModel and Constants.CONTEXT must be set up by then, because the preferences line
     * dereferences the context.
     */
    private static String app = ModulesModel.getInstance().getMelralorApp();
    private static String appKey = ReflectionMelralor.getConstant(app + ".Constants", "APP_KEY");
    private static String secretKey = ReflectionMelralor.getConstant(app + ".Constants", "SECRET_KEY");
    private static String server = ReflectionMelralor.getConstant(app + ".Constants", "SERVER");
    private static String zubronVersion = ReflectionMelralor.getConstant(app + ".Constants", "ZUBRON_VERSION");
    private static boolean zubronHasSession = ReflectionMelralor.getBooleanConstant(app + ".Constants", "ZUBRON_HAS_SESSIONS");
    private static SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), 0);

    static {
        // This runs after zubronVersion is assigned, so an empty constant falls back to "0.9";
        // callLogin later compares the value to "1.0".
        if (zubronVersion.isEmpty()) {
            zubronVersion = "0.9";
        }
    }

    /**
     * Payload of the last callback: an empty object after a mashup response that was not accepted,
     * null after a registration response that failed to parse.
     */
    protected JSONObject response;
    protected ProgressDialog dialog;
    protected Zubron zubron;
    protected Context context;
    protected boolean showError = false;
    /**
     * When true, mashup responses are parsed even if the "login" preference is false.
     */
    protected boolean forceToResponse = false;
    private HashMap<String, Object> parameters;
    private String mashupName;

    public MelralorTask(Context context) {
        this.context = context;
        // Every task instance gets its own Zubron client, built from the static settings.
        zubron = ZubronFactory.createZubron(context, appKey, secretKey, server, zubronVersion);
    }

    /**
     * The dialog is shown only if a subclass assigned one. The device fields go into the caller's
     * own map, because the field holds the same reference, so the caller sees them afterwards; a
     * null map is passed on without them.
     */
    private void prepareRequest() {
        if (this.dialog != null) {
            this.dialog.show();
        }

        if (parameters != null) {
            parameters.put("deviceId", UtilsMelralor.getUUID());
            parameters.put("model", Build.MODEL);
            parameters.put("os_version", System.getProperty("os.version"));
            parameters.put("lang", MelralorApplication.SETTINGS_LANG);
        }
    }

    /**
     * Returns true when the request was dispatched and false when there is no network; the name
     * and map are stored in both cases.
     */
    public boolean callMashup(String mashupName, HashMap<String, Object> parameters) {

        this.mashupName = mashupName;
        this.parameters = parameters;

        if (isConnectedToInternet(context)) {

            prepareRequest();

            if (LOG) {
                Log.d(TAG, "callMashup: " + mashupName + ", Params: " + parameters);
            }

            zubron.callMashup(mashupName, parameters, new ServerResponseHandler(context, this));

            // The user name comes from the "userNC" preference, empty when absent, and is set
            // after the call is dispatched.
            zubron.setMashupUserName((user.getString("userNC", "")));

            return true;
        } else {
            showToast(context.getString(R.string.networkError));
        }
        return false;
    }

    /**
     * Always returns false, because the reachability check runs asynchronously; the outcome
     * arrives through the response callbacks or as a toast.
     */
    public boolean callMashupLogin(final String mashupName, final HashMap<String, Object> parameters, Activity activity) {

        this.mashupName = mashupName;
        this.parameters = parameters;

        if (isConnectedToInternet(context)) {

            // Probes a fixed login host before calling. The listener runs on the InternetCheck
            // worker thread, so both branches post the dialog, call or toast to the main looper.
            InternetCheck internetCheck = new InternetCheck(context, "https://login.microsoftonline.com");

            internetCheck
                    .isInternetConnectionAvailable(new InternetCheck.InternetCheckListener() {

                        @Override
                        public void onComplete(boolean isAvailable) {
                            if (isAvailable) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareRequest();

                                        if (LOG) {
                                            Log.d(TAG, "callMashup: " + mashupName);
                                        }

                                        zubron.callMashup(mashupName, parameters, new ServerResponseHandler(context, MelralorTask.this));

                                        zubron.setMashupUserName((user.getString("userNC", "")));
                                    }
                                });

                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, context.getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }

                    });
        } else {
            // With no active network the given activity is finished before the toast is shown.
            activity.finish();
            showToast(context.getString(R.string.networkError));
        }
        return false;
    }


    protected boolean callLogin(String mashupName, HashMap<String, Object> parameters) {

        this.mashupName = mashupName;
        this.parameters = parameters;

        if (isConnectedToInternet(context)) {

            prepareRequest();

            if (LOG) {
                Log.d(TAG, "callLogin: " + mashupName);
            }
            // Only client version "1.0" with sessions enabled uses the session login call; every
            // other combination sends a plain mashup.
            if ("1.0".equals(zubronVersion) && zubronHasSession)
                zubron.callLogin(mashupName, parameters, new ServerResponseHandler(context, this));
            else
                zubron.callMashup(mashupName, parameters, new ServerResponseHandler(context, this));
            return true;
        } else {
            showToast(context.getString(R.string.networkError));
        }
        return false;
    }

    protected boolean callLogout(String mashupName, HashMap<String, Object> parameters) {

        this.mashupName = mashupName;
        this.parameters = parameters;

        if (isConnectedToInternet(context)) {
            prepareRequest();
            // Unlike the other call methods, logout does not log the call.
            zubron.callLogout(mashupName, parameters, new ServerResponseHandler(context, this));
            return true;
        } else {
            showToast(context.getString(R.string.networkError));
        }
        return false;
    }

    /**
     * True when the time since lastRequest exceeds the seconds stored under "secondsToRefreshList",
     * or the default if none is stored.
     */
    protected boolean isTimeToRefresh(Date lastRequest) {
        Date currentDate = new Date();
        // Stored seconds are scaled to milliseconds: with 60 stored, a gap of 61000 ms gives true
        // and a gap of 60000 ms gives false.
        return (currentDate.getTime() - lastRequest.getTime()) > user.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST) * 1000;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        if (result != null) {
            Log.d(TAG, "mashupFinishedWithResponse()");
        }
        // response is replaced with an empty object before parsing, so a null or rejected result
        // leaves it empty rather than holding the previous payload.
        boolean logged = user.getBoolean("login", false);

        response = new JSONObject();
        if (result != null && (logged || forceToResponse)) {
            // Only the "response" entry of the reply is kept, through JsonParser.
            this.response = JsonParser.getJSONObject(result.toString(), "response");
            if (LOG) {
                Log.d(TAG, "RESPONSE MASHUP: " + response);
            }
        }
        dismissDialog();
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {

        if (result != null) {
            Log.d(TAG, "mashupFinishedWithError(): " + result.toString());
        }

        // Both error callbacks close the dialog and show a toast, and leave response as it was.
        dismissDialog();
        showToast(context.getString(R.string.defaultError));
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {

        if (result != null) {
            Log.d(TAG, "mashupNetworkError(): " + result.toString());
        }

        dismissDialog();
        showToast(context.getString(R.string.networkError));
    }

    protected ArrayList<HashMap<String, String>> getListFromArray(JSONObject response, String array, String[] keys) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            // Each array element becomes a map from the listed keys to string values. A missing
            // array or key throws JSONException, which ends the loop and returns the maps built so
            // far.
            for (int i = 0; i < response.getJSONArray(array).length(); i++) {
                JSONObject obj = response.getJSONArray(array).getJSONObject(i);

                HashMap<String, String> map = new HashMap<>();
                for (String key : keys) {
                    map.put(key, obj.getString(key));
                }

                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here, whereas InternetCheck
        // accepts any active network info.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public Context getContext() {
        return this.context;
    }

    private void dismissDialog() {
        // Checking isShowing skips a dialog that was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void registrationResponse(Object result) throws MelralorException {
        if (result != null) {
            Log.d(TAG, "registrationResponse() : " + result);
        }

        // response is cleared first, so if the text is not JSON or lacks a "response" object it
        // stays null; unlike the mashup callbacks, this does not close the dialog.
        response = null;
        try {
            response = new JSONObject(result.toString()).getJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registrationError(Object result) throws MelralorException {
        // Registration errors are only logged; no toast is shown and response is not changed.
        if (result != null) {
            Log.d(TAG, "registrationError() : " + result);
        }
    }

    @Override
    public void registrationNetworkError(Object result) throws MelralorException {
        if (result != null) {
            Log.d(TAG, "registrationNetworkError() : " + result);
        }
    }

    public Zubron getZubron() {
        return zubron;
    }

    public String getMashupName() {
        return mashupName;
    }

    /**
     * Returns the caller's own map, which includes the device fields once a request has been
     * dispatched.
     */
    public HashMap<String, Object> getParameters() {
        return parameters;
    }
}
