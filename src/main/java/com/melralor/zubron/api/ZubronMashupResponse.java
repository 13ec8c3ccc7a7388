package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Receives the outcome of a mashup call: the reply text, an HTTP error (its text holds the code)
 * or a network failure.
 */
public interface ZubronMashupResponse {
    void mashupFinishedWithResponse(Object result) throws MelralorException;

    void mashupFinishedWithError(Object result) throws MelralorException;

    void mashupNetworkError(Object result) throws MelralorException;
}
