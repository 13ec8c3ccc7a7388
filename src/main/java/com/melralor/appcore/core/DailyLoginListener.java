package com.melralor.appcore.core;

/**
 * Renews the user's session for DailyLogin. Implementations have a public constructor that takes
 * the ActivityMelralor in front, and call caller.finished when done.
 */
public interface DailyLoginListener {
    void doLogin(DailyLogin caller);
}
