package com.melralor.appcore.core;

import java.util.HashMap;

/**
 * A task whose parameters must be rebuilt (fresh token, user data) before it is sent again.
 */
public interface RequestParamsListener {
    HashMap<String, Object> getParams();
}
