package com.melralor.appcore.utils;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.DailyLogin;
import com.melralor.appcore.core.DailyLoginImpl;
import com.melralor.appcore.core.DailyLoginListener;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.core.NetworkQueue;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sits between a mashup call and its MelralorTask. Responses and errors that signal 401 are queued
 * in NetworkQueue for a retry instead of reaching the task; everything else is passed straight
 * through.
 */
public class ServerResponseHandler implements ZubronMashupResponse{

    private final String TAG = ServerResponseHandler.class.getSimpleName();
    private Context context;
    private MelralorTask task;

    public ServerResponseHandler(Context activityContext, MelralorTask melralorTask) {
        context = activityContext;
        task = melralorTask;
    }

    /**
     * Does nothing while DailyLogin.isRefreshing is set, so only one refresh runs at a time. The
     * configured login class needs a constructor taking ActivityMelralor; if it cannot be built,
     * DailyLoginImpl is used instead. context must be an ActivityMelralor.
     */
    private void createSessionIdRequest () {
        boolean execute = !DailyLogin.isRefreshing;
        if (execute) {
            Log.d(TAG, "execute mashup daily login");

            Class loginClass = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "dailyLogin"));
            DailyLoginListener log = null;
            try {
                log = (DailyLoginListener) loginClass.getConstructor(ActivityMelralor.class).newInstance((ActivityMelralor) context);
            } catch (Exception e) {
                log = null;
                e.printStackTrace();
            }
            try  {
                DailyLogin dailyLogin = log != null ? new DailyLogin((DailyLoginListener) log) : new DailyLogin(new DailyLoginImpl((ActivityMelralor) context));
                dailyLogin.execute(true, context);
            } catch (Exception e) {
                return;
            }

        }
    }

    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {
        // The empty default makes httpCode fall back to "200" when response.headers is missing, so
        // the data still reaches the task.
        JSONObject headers = new JSONObject();
        try {
            headers = new JSONObject(data.toString())
                    .getJSONObject("response")
                    .getJSONObject("headers");
        } catch (JSONException jsonException) {
            Log.d(TAG, "Mashup doesn't has headers response");
        }
        String httpCode = JsonParser.getString(headers, "httpCode", "200");
        if (httpCode.equals("401")) {
            // This check keeps the same task from being queued twice.
            if(!NetworkQueue.getInstance().isRequestToMelralorTask(task)) {
                //add task to the queue for retry
                NetworkQueue.getInstance().addRequest(task);
                createSessionIdRequest();
            }
        } else {
            task.mashupFinishedWithResponse(data);
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {

        // The match is on a substring, so any error text containing "401" qualifies. It is treated
        // as an auth failure only while the stored "login" flag is true.
        if(object.toString().contains("401") && MelralorApplication.user.getBoolean("login", false)){
            Log.d(TAG, "401 found, add request to NetworkQueue: " + task.toString());
            //add the request to the queue
            if(!NetworkQueue.getInstance().isRequestToMelralorTask(task)) {
                //add task to the queue for retry
                NetworkQueue.getInstance().addRequest(task);
                createSessionIdRequest();
            }
        } else {
            //any other error goes straight to the task
            task.mashupFinishedWithError(object);
        }

    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        // Network errors always go to the task and are never queued.
        task.mashupFinishedWithError(data);
    }

}
