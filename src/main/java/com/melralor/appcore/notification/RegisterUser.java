/*
 * Starts a one-off registration call to the backend's push service and records success in the
 * package-named preferences, so later calls do nothing. The static registering flag blocks a
 * second start while one is outstanding. Each of the three registration callbacks clears it, so a
 * failed attempt can be retried on the next call.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

/**
 * Registers the device with the backend's push service, once.
 */
public class RegisterUser {
    private static final String TAG = RegisterUser.class.getSimpleName();
    private static final String KEY_REGISTERED = "registeredForPN";
    private static boolean registering = false;

    public static synchronized void registerDeviceForPN() {
        SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
        if (!registering && !user.getBoolean(KEY_REGISTERED, false) && MelralorTask.isConnectedToInternet(Constants.CONTEXT)) {
            registering = true;
            // The method is synchronized, so two threads cannot both see registering as false and
            // start two tasks.
            new RegisterTask(Constants.CONTEXT).executeTask(null, null, null);
        }
    }

    private static class RegisterTask extends MelralorTask {

        RegisterTask(Context context) {
            super(context);
        }

        @Override
        public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
            // The arguments are ignored: the task sends the registration with the device UUID
            // instead of calling a mashup.
            getZubron().callRegister(true, UtilsMelralor.getUUID(), this);
            return true;
        }

        @Override
        public void registrationResponse(Object result) throws MelralorException {
            super.registrationResponse(result);
            registering = false;
            // Only an OK status sets the stored flag. Any other reply leaves it unset, so the next
            // call registers again.
            if ("OK".equals(JsonParser.getString(response, "status", ""))) {
                getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean(KEY_REGISTERED, true).apply();
            }
        }

        @Override
        public void registrationError(Object result) throws MelralorException {
            super.registrationError(result);
            registering = false;
        }

        @Override
        public void registrationNetworkError(Object result) throws MelralorException {
            super.registrationNetworkError(result);
            registering = false;
        }
    }
}
