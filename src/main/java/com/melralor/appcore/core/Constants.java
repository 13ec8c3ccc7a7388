package com.melralor.appcore.core;

import android.content.Context;
import android.os.Build;

/**
 * Values shared by the core library. CONTEXT is set by MelralorApplication.onCreate, before any
 * activity, task or model class loads.
 */
public class Constants {
    public static Context CONTEXT;
    public static final int API = Build.VERSION.SDK_INT;
    /**
     * Seconds a cached list stays fresh when the device configuration sets no other value.
     */
    public static final long DEFAULT_SECONDS_TO_REFRESH_LIST = 300;
}
