package com.microsoft.aad.adal;

/**
 * Stand-in for ADAL's settings (sign-in can't be reached here): it only keeps the key it is given.
 */
public enum AuthenticationSettings {
    INSTANCE;

    private byte[] secretKey;

    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }
}
