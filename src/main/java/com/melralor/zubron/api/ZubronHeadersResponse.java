package com.melralor.zubron.api;

import java.util.Map;

/**
 * Receives the headers of a reply.
 */
public interface ZubronHeadersResponse {
    void onHeaders(Map<String, String> headers);
}
