package com.melralor.zubron;

import android.content.Context;

import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronV1;

/**
 * Creates the Zubron client for the server. The system property "melralor.server", when set,
 * names the base URL to use instead (a local server for development and tests).
 */
public class ZubronFactory {
    public static final String SERVER_PROPERTY = "melralor.server";

    public static Zubron createZubron(Context context, String appKey, String secretKey, String server, String version) {
        String url = System.getProperty(SERVER_PROPERTY, server);
        return new ZubronV1(url, appKey, secretKey, context);
    }
}
