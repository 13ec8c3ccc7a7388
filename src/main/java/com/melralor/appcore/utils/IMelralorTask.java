/*
 * Single-method contract through which callers start a backend task from an action, a mashup name
 * and parameters.
 */
package com.melralor.appcore.utils;

import java.util.HashMap;

public interface IMelralorTask {
    boolean executeTask(String action, String mashupName, HashMap<String, Object> params);
}
