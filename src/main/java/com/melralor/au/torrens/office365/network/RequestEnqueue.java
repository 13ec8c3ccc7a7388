/*
 * Stores the method, URL, content type and body of one request as final fields, so it cannot
 * change after creation. PendingRequestManager serializes a list of these and passes each field to
 * the matching Office365RequestManager.Builder setter.
 */
package com.melralor.au.torrens.office365.network;

import java.io.Serializable;

/**
 * A mail request made without a network, kept to be sent later.
 */
public class RequestEnqueue implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String method;
    private final String url;
    private final String contentType;
    private final String body;

    public RequestEnqueue(String method, String url, String contentType, String body) {
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }
}
