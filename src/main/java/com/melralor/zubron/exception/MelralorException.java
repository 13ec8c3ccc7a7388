/*
 * A checked exception that the Zubron response callbacks may throw, with or without a message.
 */
package com.melralor.zubron.exception;

public class MelralorException extends Exception {

    public MelralorException() {
        super();
    }

    public MelralorException(String message) {
        super(message);
    }
}
