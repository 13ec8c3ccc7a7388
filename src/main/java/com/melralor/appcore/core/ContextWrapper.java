/*
 * Builds a context whose configuration carries a chosen locale, so resources resolve in that
 * language: wrap copies the current configuration, sets the locale on it and as the JVM default,
 * then wraps the derived context.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity the app's locale, whatever the device's.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (locale != null) {
            Locale.setDefault(locale);
            configuration.setLocale(locale);
        }
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
