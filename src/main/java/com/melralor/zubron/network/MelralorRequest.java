/*
 * A Volley POST that sends the headers and form fields set on it and bypasses Volley's cache. It
 * can pass the reply headers to a ZubronHeadersResponse, then hands the body, decoded as UTF-8, to
 * its listener. Volley reads headers and form when it sends, so the setters must be called before
 * the request is queued.
 */
package com.melralor.zubron.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melralor.zubron.api.ZubronHeadersResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST whose reply is handed on as UTF-8 text.
 */
public class MelralorRequest extends Request<String> {
    private final Response.Listener<String> listener;
    /**
     * Starts as an empty map so getHeaders returns no headers rather than null when none are set.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Null until set; Volley sends no form body while getParams returns null or an empty map.
     */
    private Map<String, String> parameters;
    private ZubronHeadersResponse headersResponse;

    public MelralorRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Each POST goes to the network; no stored reply is ever reused.
        setShouldCache(false);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setHeadersResponse(ZubronHeadersResponse headersResponse) {
        this.headersResponse = headersResponse;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return parameters;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (headersResponse != null) {
            // Runs on Volley's network thread, before the body reaches the listener, so the
            // receiver must not touch views.
            headersResponse.onHeaders(response.headers);
        }
        // The body is always decoded as UTF-8, whatever charset the reply declares.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread, after parsing succeeds.
        listener.onResponse(response);
    }
}
