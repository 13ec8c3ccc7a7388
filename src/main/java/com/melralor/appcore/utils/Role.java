package com.melralor.appcore.utils;

/**
 * The user profiles the app tells apart, as the backend names them.
 */
public enum Role {
    PROFILE_PUBLIC("public"),
    PROFILE_STUDENT("student"),
    PROFILE_ALUMNI("alumni");

    private final String role;

    Role(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
