/*
 * Each call sets the shared path field, builds a form map and creates the request with a success
 * and an error listener through the base class. It then attaches headers and the form and executes
 * the request. getRequestUrl joins the base url to the path of the latest call. Errors are split
 * by whether the server sent an HTTP answer. Receivers get the outcome as text, and a
 * MelralorException they throw is logged, not passed on.
 */
package com.melralor.zubron.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Zubron 1.0: a mashup is a form POST to {server}/melralor-rt/invoke with appKey, methodName,
 * params (a JSON object), clientID and clientVersion; a push registration is a form POST to
 * {server}/melralor-rt/push/register. The reply text is handed on as it comes.
 */
public class ZubronV1 extends Zubron {
    private static final String TAG = ZubronV1.class.getSimpleName();
    private static final String USER_NAME = "userName";
    /**
     * Set at the start of callMashup and callRegister; getRequestUrl builds the address from it.
     */
    private String path;
    /**
     * Set through setMashupUserName and sent as a header on later calls while non-empty.
     */
    private String userName;

    public ZubronV1(String url, String appKey, String secretKey, Context context) {
        super(url, appKey, secretKey, context);
    }

    @Override
    public void callMashup(String mashupName, HashMap<String, Object> parameters, final ZubronMashupResponse mashupResponse) {
        // Gives getRequestUrl the invoke path for this call.
        path = MELRALOR_RT + SEPARATOR + INVOKE;
        // The map holds only "params" at this point. The fixed fields are added beside it, so a
        // caller's parameter named like one of them stays inside the JSON and does not replace the
        // form field.
        Map<String, String> form = createParams(parameters);
        form.put(APP_KEY, appKey);
        form.put(METHOD, mashupName);
        form.put(CLIENT_ID, CLIENT_ID_VALUE);
        form.put(CLIENT_VERSION, CLIENT_VERSION_VALUE);
        // An exception from the receiver is caught and logged here, so it never reaches Volley.
        createRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mashupResponse.mashupFinishedWithResponse(response);
                } catch (MelralorException e) {
                    Log.e(TAG, "Mashup response not handled", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A non-null networkResponse means the server answered with an error status,
                    // giving for example "HTTP 500 ..." to mashupFinishedWithError. Null means no
                    // answer came at all, such as a timeout or no connection.
                    if (error.networkResponse != null) {
                        mashupResponse.mashupFinishedWithError(describe(error));
                    } else {
                        mashupResponse.mashupNetworkError(describe(error));
                    }
                } catch (MelralorException e) {
                    Log.e(TAG, "Mashup error not handled", e);
                }
            }
        });
        // Headers are built fresh for each call, so a user name set since the last call is
        // included.
        addHeaders(headers());
        addParams(form);
        executeRequest();
    }

    @Override
    public void callLogin(String mashupName, HashMap<String, Object> linkdata, ZubronMashupResponse mashupResponse) {
        // A login is an ordinary mashup call to the invoke path.
        callMashup(mashupName, linkdata, mashupResponse);
    }

    @Override
    public void callLogout(String mashupName, HashMap<String, Object> linkdata, ZubronMashupResponse mashupResponse) {
        // A logout is likewise an ordinary mashup call.
        callMashup(mashupName, linkdata, mashupResponse);
    }

    @Override
    public void callRegister(Boolean isRegister, String imei, final ZubronPushResponse pushResponse) {
        path = MELRALOR_RT + SEPARATOR + PUSH + SEPARATOR + SERVICE_REGISTER;
        Map<String, String> form = new HashMap<>();
        form.put(APP_KEY, appKey);
        // The imei argument is sent under the UUID field.
        form.put(UUID, imei);
        form.put(CLIENT_ID, CLIENT_ID_VALUE);
        form.put(CLIENT_VERSION, CLIENT_VERSION_VALUE);
        // Sent as the text "true" or "false"; a null Boolean is sent as "null".
        form.put(SERVICE_REGISTER, String.valueOf(isRegister));
        createRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pushResponse.registrationResponse(response);
                } catch (MelralorException e) {
                    Log.e(TAG, "Registration response not handled", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        pushResponse.registrationError(describe(error));
                    } else {
                        pushResponse.registrationNetworkError(describe(error));
                    }
                } catch (MelralorException e) {
                    Log.e(TAG, "Registration error not handled", e);
                }
            }
        });
        addHeaders(headers());
        addParams(form);
        executeRequest();
    }

    @Override
    protected String getRequestUrl() {
        // The server base given at construction, joined by SEPARATOR to the path set by the most
        // recent call.
        return url + SEPARATOR + path;
    }

    /**
     * The form field "params": the parameters as one JSON object, values kept as they are (text,
     * number, boolean, nested JSON); a null map gives an empty object.
     */
    @Override
    protected Map<String, String> createParams(Map<String, Object> parameters) {
        Map<String, String> form = new HashMap<>();
        // For example, a map {id=5, all=true} becomes params={"id":5,"all":true}; a null map
        // becomes "{}".
        form.put(PARAMS, new JSONObject(parameters != null ? parameters : new HashMap<String, Object>()).toString());
        return form;
    }

    @Override
    public void setMashupUserName(String mashupName) {
        // The argument is stored as the user name for the userName header; null or empty stops the
        // header being sent.
        userName = mashupName;
    }

    @Override
    public void onResponse(String response) {
        // Only logs; the outcome of a call goes to the listeners created in callMashup and
        // callRegister.
        Log.d(TAG, "Response: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logs the described error; callers learn of failures through their own listeners.
        Log.d(TAG, "Error: " + describe(error));
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put(APP_KEY, appKey);
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);
        headers.put(CLIENT_VERSION, CLIENT_VERSION_VALUE);
        // With a user name of "" or null, the headers carry only appKey, client id and client
        // version.
        if (userName != null && !userName.isEmpty()) headers.put(USER_NAME, userName);
        return headers;
    }

    /**
     * "HTTP <code> <body>" for an answer with an error code; else TIMEOUT or the failure's text.
     */
    private static String describe(VolleyError error) {
        // For example, status 404 with body "Not found" gives "HTTP 404 Not found". Null data
        // gives "HTTP 404 " with an empty body.
        if (error.networkResponse != null) {
            String body = error.networkResponse.data == null ? "" : new String(error.networkResponse.data, StandardCharsets.UTF_8);
            return "HTTP " + error.networkResponse.statusCode + " " + body;
        }
        // No answer at all: a timeout gives ERR_TIMEOUT, anything else gives its message, or
        // UNKNOW_ERROR when it has none.
        if (error instanceof TimeoutError) return ERR_TIMEOUT;
        return error.getMessage() != null ? error.getMessage() : UNKNOW_ERROR;
    }
}
