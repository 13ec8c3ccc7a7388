package com.microsoft.aad.adal;

/**
 * Stand-in for ADAL's callback: receives a sign-in's result or its error.
 */
public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
