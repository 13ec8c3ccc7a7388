package com.microsoft.aad.adal;

/**
 * Stand-in for ADAL's signed-in user.
 */
public class UserInfo {
    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
