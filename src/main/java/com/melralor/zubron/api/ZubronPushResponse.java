/*
 * Callback for a push registration, with one method for a reply, one for an HTTP error answer and
 * one for a failure with no answer.
 */
package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Receives the outcome of a push registration.
 */
public interface ZubronPushResponse {
    void registrationResponse(Object result) throws MelralorException;

    void registrationError(Object result) throws MelralorException;

    void registrationNetworkError(Object result) throws MelralorException;
}
