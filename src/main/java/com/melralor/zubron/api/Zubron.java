/*
 * Base class for a client that sends HTTP requests through Volley, leaving URL building, parameter
 * encoding and the concrete calls to subclasses. A subclass first calls createRequest, which
 * stores a new MelralorRequest. It then attaches headers, parameters and a headers callback with
 * addHeaders, addParams and addHeaderResponse, and finally calls executeRequest to enqueue the
 * request. Each of these steps does nothing while request is null. Because there is only one
 * request field, a later createRequest replaces the one still being set up. The class implements
 * Volley's success and error listeners, so a subclass can pass itself to createRequest.
 */
package com.melralor.zubron.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.melralor.zubron.network.MelralorRequest;
import com.melralor.zubron.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The main class to start manage the connection to Mashup. The Mashup URL, the app key and the secret key
 * are required.
 */
public abstract class Zubron implements com.android.volley.Response.Listener<String>, com.android.volley.Response.ErrorListener {
    private static final String TAG = Zubron.class.getSimpleName();

    /**
     * String constants visible to subclasses in this package; nothing in this class reads them.
     */
    static final String MELRALOR_RT = "melralor-rt";
    static final String SERVICE_REGISTER = "register";
    static final String UNKNOW_ERROR = "Unknown error";
    static final String ERR_TIMEOUT = "TIMEOUT";

    static final String SEPARATOR = "/";
    static final String UUID = "uuid";
    static final String JSON_KEY = "json";

    static final String CLIENT_ID = "clientID";
    static final String CLIENT_ID_VALUE = "2";

    static final String CLIENT_VERSION = "clientVersion";
    static final String CLIENT_VERSION_VALUE = "1.0";

    static final String APP_KEY = "appKey";
    static final String APP_ID = "appId";
    static final String INVOKE = "invoke";
    static final String METHOD = "methodName";
    static final String PARAMS = "params";
    static final String PUSH = "push";

    /**
     * Two minutes in milliseconds, used as the request's initial timeout.
     */
    private static final int TIMEOUT = 120 * 1000;

    protected String url;
    protected String appKey;
    protected String secretKey;
    protected Context context;
    /**
     * The request currently being built; only the result of the latest createRequest is held.
     */
    private MelralorRequest request;
    /**
     * Queue obtained from RequestManager for the given context; executeRequest adds the current
     * request to it.
     */
    private RequestManager requestQueue;

    public abstract void callLogin(String imei, HashMap<String, Object> linkdata, ZubronMashupResponse mashupResponse);
    public abstract void callMashup(String mashupName, HashMap<String, Object> parameters, ZubronMashupResponse mashupResponse);
    public abstract void callLogout(String imei, HashMap<String, Object> linkdata, ZubronMashupResponse mashupResponse);
    public abstract void callRegister(Boolean isRegister, String imei, ZubronPushResponse pushResponse);
    protected abstract String getRequestUrl();
    protected abstract Map<String, String> createParams(Map<String, Object> parameters);
    public abstract void setMashupUserName(String mashupName);

    public Zubron(String url, String appKey, String secretKey, Context context){
        this.requestQueue = RequestManager.getInstance(context);
        this.url = url;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.context = context;
    }

    void addHeaders(Map<String, String> headers){
        if (request != null && headers != null) {
            Log.d(TAG, "Add headers: " + headers);
            request.setHeaders(headers);
        }
    }

    void addParams(Map<String, String> parameters){
        // Unlike addHeaders, this passes a null parameters map on to the request.
        if (request != null) {
            Log.d(TAG, "Add params: " + parameters);
            request.setParameters(parameters);
        }
    }

    void addHeaderResponse(ZubronHeadersResponse headersResponse){
        if (request != null && headersResponse != null) {
            Log.d(TAG, "Add headers response: " + headersResponse);
            request.setHeadersResponse(headersResponse);
        }
    }

    void executeRequest(){
        if (request != null) {
            Log.d(TAG, "Execute request: " + request.toString());
            requestQueue.addToRequestQueue(request);
        }
    }

    void createRequest(Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        // This local variable hides the url field; the URL actually used is whatever the
        // subclass's getRequestUrl returns.
        String url = getRequestUrl();
        Log.d(TAG, "Create request: " + url);
        request = new MelralorRequest(url, responseListener, errorListener);
        // A 120000 ms timeout, zero retries and a backoff multiplier of 1.0 mean Volley makes a
        // single attempt. After two minutes without a response, it reports a timeout to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT, 0,
                1.0f));
    }
}
