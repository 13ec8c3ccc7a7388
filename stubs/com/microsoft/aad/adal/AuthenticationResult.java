package com.microsoft.aad.adal;

import java.util.Date;

/**
 * Stand-in for ADAL's sign-in result: the tokens, their lifetime and the user.
 */
public class AuthenticationResult {
    private final String accessToken;
    private final String refreshToken;
    private final long expiresIn;
    private final Date expiresOn;
    private final UserInfo userInfo;

    public AuthenticationResult(String accessToken, String refreshToken, long expiresIn, UserInfo userInfo) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        // expiresOn is fixed at construction as the current time plus expiresIn seconds, so 3600
        // gives a time one hour after the result is made.
        this.expiresOn = new Date(System.currentTimeMillis() + expiresIn * 1000);
        this.userInfo = userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
