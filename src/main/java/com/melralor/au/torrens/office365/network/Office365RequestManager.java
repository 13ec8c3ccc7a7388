/*
 * Builds one HTTP request from a Builder, sends it asynchronously on a shared client, and posts
 * the answer or the failure to the listener through the main looper. Before sending, execute swaps
 * the service base in the URL for the stored preference when one is set. It attaches a body only
 * for methods that carry one and adds the bearer token and a JSON Accept header. The Builder is
 * filled and built once, and execute returns the Call so the caller can cancel it.
 */
package com.melralor.au.torrens.office365.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melralor.au.torrens.app.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one request to the mail service with the user's token and hands the answer to its listener
 * on the main thread. When the preference "office365Url" is set, requests to the mail service go
 * to that base URL instead.
 */
public class Office365RequestManager {
    private static final String GRAPH_URL = "https://graph.microsoft.com";
    /**
     * One client serves every request, so all requests share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Builder builder;

    private Office365RequestManager(Builder builder) {
        this.builder = builder;
    }

    public Call execute() {
        String url = builder.requestUrl;
        // The preference is read on each execute, so a changed value applies to the next request
        // without a restart.
        String baseUrl = builder.context.getSharedPreferences(builder.context.getPackageName(), Context.MODE_PRIVATE)
                .getString(Constants.OFFICE365_URL, null);
        // Only the leading service base is replaced. With a preference value B, a URL made of the
        // service base followed by /v1.0/me becomes B followed by /v1.0/me, and other URLs pass
        // unchanged. requestUrl must be set before execute, because startsWith is called on it.
        if (baseUrl != null && url.startsWith(GRAPH_URL)) {
            url = baseUrl + url.substring(GRAPH_URL.length());
        }
        RequestBody body = null;
        // OkHttp rejects POST, PATCH and PUT without a body and rejects GET with one. So only
        // these three methods get a body, and a null body is sent as an empty one.
        if ("POST".equals(builder.method) || "PATCH".equals(builder.method) || "PUT".equals(builder.method)) {
            body = RequestBody.create(MediaType.parse(builder.contentType), builder.body == null ? "" : builder.body);
        }
        Request request = new Request.Builder()
                .url(url)
                .method(builder.method, body)
                .header("Authorization", "Bearer " + builder.accessToken)
                .header("Accept", "application/json")
                .build();
        final Handler main = new Handler(Looper.getMainLooper());
        final Office365NetworkResponse listener = builder.listener;
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (listener != null) main.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread and the response is closed before
                // posting. The listener therefore gets plain text and the status code, error codes
                // included.
                final String text = response.body() != null ? response.body().string() : "";
                final int code = response.code();
                response.close();
                if (listener != null) main.post(() -> listener.onResponse(text, code));
            }
        });
        return call;
    }

    public static class Builder {
        private final Context context;
        private final String accessToken;
        private String requestUrl;
        private String method = "GET";
        private String contentType = "application/json";
        private String body;
        private Office365NetworkResponse listener;

        public Builder(Context context, String accessToken) {
            this.context = context;
            this.accessToken = accessToken;
        }

        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setListener(Office365NetworkResponse listener) {
            this.listener = listener;
            return this;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public String getMethod() {
            return method;
        }

        public String getContentType() {
            return contentType;
        }

        public String getBody() {
            return body;
        }

        public Office365RequestManager build() {
            return new Office365RequestManager(this);
        }
    }
}
