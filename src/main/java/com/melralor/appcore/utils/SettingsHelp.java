package com.melralor.appcore.utils;

import java.util.HashMap;

/**
 * A screen that offers a help entry for the given role.
 */
public interface SettingsHelp {
    HashMap<String, String> getHelp(String role);
}
