package com.melralor.au.torrens.office365.network;

/**
 * Receives the answer of a mail request (any status code, on the main thread) or its failure.
 */
public interface Office365NetworkResponse {
    void onResponse(String response, int statusCode);

    void onError(Exception e);
}
