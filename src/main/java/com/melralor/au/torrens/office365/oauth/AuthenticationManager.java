/*
 * Keeps the signed-in user's OAuth access token, refresh token and expiry times in a private
 * shared-preferences file and renews them with a refresh-token grant. refreshToken posts a form to
 * the token endpoint through OkHttp; its background callback stores the new values through
 * setAccessToken, or clears them when the call fails or returns a non-2xx status. hasValidSession
 * only compares the current time with the stored "expiresOn" value. disconnect wipes the stored
 * values and drops the singleton, so the next getInstance builds a fresh manager.
 */
package com.melralor.au.torrens.office365.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.melralor.au.torrens.adal.Constants;
import com.melralor.au.torrens.app.MelralorApp;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that stores the OAuth tokens of the current user in shared preferences
 * and refreshes them against the Microsoft token endpoint.
 */
public class AuthenticationManager implements AuthenticationCallback {
    /**
     * Set lazily by getInstance and set back to null by resetInstance, so callers holding an old
     * reference keep a detached manager after disconnect.
     */
    private static AuthenticationManager INSTANCE = null;
    /**
     * Only written by setContextActivity; none of the shown methods read it.
     */
    private Activity mContextActivity;

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    /**
     * Sent as redirect_uri in the refresh request.
     */
    private static final String REDIRECT_URL = "urn:ietf:wg:oauth:2.0:oob";
    /**
     * Microsoft Graph scopes requested for the token.
     */
    public static final String SCOPES = "https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.ReadWrite https://graph.microsoft.com/User.ReadBasic.All https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/Mail.ReadWrite https://graph.microsoft.com/User.ReadAll https://graph.microsoft.com/Contacts.Read";
    /**
     * Authentication endpoints.
     */
    private static final String AUTH_ENDPOINT = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    /**
     * Target of the refresh POST in refreshToken.
     */
    private static final String TOKEN_ENDPOINT = "https://login.microsoftonline.com/common/oauth2/v2.0/token";

    /**
     * Name of the preferences file; the keys below are entries inside it.
     */
    private static final String PREFS_KEY = "auth";
    private static final String PREFS_ACCESS_TOKEN = "accessToken";
    private static final String PREFS_ACCESS_EXPIRE = "accessExpire";
    private static final String PREFS_REFRESH_TOKEN = "refreshToken";

    /**
     * Cached by getSharedPreferences on first use and reused afterwards.
     */
    private SharedPreferences authPrefs;

    /**
     * Accessor for the singleton instance, created on first use.
     *
     * @return The singleton instance
     */
    public static synchronized AuthenticationManager getInstance() {
        // Both this method and resetInstance lock the class, so creation and reset cannot
        // interleave.
        if (null == INSTANCE) {
            // Initialize the singleton
            INSTANCE = new AuthenticationManager();
        }
        return INSTANCE;
    }

    /**
     * Returns Constants.CLIENT_ID, which refreshToken sends as client_id.
     */
    public String getAppId() {
        SharedPreferences mPreferences = MelralorApp.getAppContext().getSharedPreferences(MelralorApp.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        String AppId = Constants.CLIENT_ID;
        Log.d("JDOE","client id: "+AppId);
        return AppId;
    }

    /**
     * Stores nulls and zero expiries before dropping the singleton, so hasValidSession on the next
     * instance returns false.
     */
    public void disconnect(){
        setAccessToken(null, null, Long.valueOf(0), Long.valueOf(0));
        resetInstance();
    }

    private static synchronized void resetInstance(){
        INSTANCE = null;
    }

    public void setContextActivity(Activity activity){
        mContextActivity = activity;
    }

    public String getAccessToken() {
        return getSharedPreferences().getString(PREFS_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return getSharedPreferences().getString(PREFS_REFRESH_TOKEN, null);
    }

    /**
     * Returns 0 when nothing was stored.
     */
    public long getAccessExpireTime() {
        return getSharedPreferences().getLong(PREFS_ACCESS_EXPIRE, 0);
    }

    /**
     * Reads the "expiresOn" entry that hasValidSession checks; 0 when absent.
     */
    public long getAccessExpireTimeNew() {
        return getSharedPreferences().getLong("expiresOn", 0);
    }

    /**
     * The expiry arguments are unboxed into putLong, so they must not be null. Both are epoch
     * milliseconds as produced by refreshToken.
     */
    public void setAccessToken(String accessToken, String refreshToken, Long accessTokenExpire, Long expiresOn) {
        SharedPreferences sharedPref = getSharedPreferences();
        Log.d(TAG,"STORE accessToken");
        Log.d(TAG,"STORE refreshToken");
        Log.d(TAG,"STORE accessExpire: "+accessTokenExpire);
        Log.d(TAG,"STORE accessExpire: "+expiresOn);
        // commit writes synchronously, so the values are on disk when this method returns.
        sharedPref.edit().putString(PREFS_ACCESS_TOKEN, accessToken).putString(PREFS_REFRESH_TOKEN, refreshToken).putLong(PREFS_ACCESS_EXPIRE, accessTokenExpire).putLong("expiresOn", expiresOn).commit();
    }

    /**
     * Leaves the refresh token and both expiry entries unchanged.
     */
    public void setAccessTokenOnly(String accessToken) {
        SharedPreferences sharedPref = getSharedPreferences();
        Log.d(TAG,"STORE accessToken");
        sharedPref.edit().putString(PREFS_ACCESS_TOKEN, accessToken).commit();
    }

    /**
     * Uses the application context, so the preferences outlive any single activity.
     */
    public SharedPreferences getSharedPreferences() {
        if (authPrefs == null) {
            authPrefs = MelralorApp.getAppContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        }
        return authPrefs;
    }

    @Override
    public void onSuccess(Object o) {

    }

    @Override
    public void onError(Exception e) {
    }

    public boolean hasValidSession(){
        Log.d(TAG,"check session");
        Date CurrentDate = new Date();
        long expireTime = getAccessExpireTimeNew();
        // A stored value of 0 (never stored or cleared) always fails this test. Example: expiresOn
        // = T + 3,600,000 stays valid until the clock passes that millisecond.
        if(CurrentDate.getTime() > expireTime){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returns at once; the new tokens are stored later on an OkHttp worker thread, so a caller
     * cannot read them right after this call.
     */
    public void refreshToken() {
        final MediaType FORM_DATA_TYPE
                = MediaType.parse("application/x-www-form-urlencoded");
        String refreshToken = getRefreshToken();
        Log.d(TAG,"Start to refresh token");
        // The form is built by plain concatenation with the scope string's spaces and the tokens
        // inserted as they are.
        String body = "client_id=" + getAppId();
        body += "&scope=" + SCOPES;
        body += "&redirect_uri=" + REDIRECT_URL;
        body += "&grant_type=refresh_token";
        body += "&refresh_token=" + refreshToken;
        Log.d(TAG,"Body refresh prepared");
        Request.Builder builder = new Request.Builder()
                .url(TOKEN_ENDPOINT);
        RequestBody requestBody = RequestBody.create(FORM_DATA_TYPE, body);
        builder.method("POST", requestBody);
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue runs the request asynchronously; exactly one of the two callbacks runs per call.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"Fail to refresh token: " + e.getMessage());
                // A network failure clears every stored token and expiry, so hasValidSession then
                // returns false.
                setAccessToken(null, null, 0L, 0L);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here, before the status check.
                String responseBody = response.body().string();
                Log.d(TAG,"Response refresh token received");
                // Only 2xx statuses are treated as a new token set.
                if (response.code() >= 200 && response.code() < 300) {
                    Log.d(TAG,"Token refresh");
                    String accessToken = null;
                    String refreshToken = null;
                    long expireTime = 0;
                    try {
                        Log.d(TAG,"Token refresh, start to get new data");
                        // getString and getInt throw if a key is missing; fields read before the
                        // failure are kept, and the others stay null or 0 when stored below.
                        JSONObject json = new JSONObject(responseBody);
                        accessToken = json.getString("access_token");
                        refreshToken = json.getString("refresh_token");
                        int expireInSec = json.getInt("expires_in");
                        Log.d(TAG,"Token refresh, start to save new data");
                        Date date = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Converts the relative lifetime into an absolute time. Example:
                        // expires_in 3600 at time T gives expireTime T + 3,600,000 ms.
                        calendar.add(Calendar.SECOND, expireInSec);
                        expireTime = calendar.getTimeInMillis();
                        Log.d(TAG,"Token refresh, new data saved");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG,"Save new data, expire: "+expireTime);
                    // Both accessExpire and "expiresOn" get the new time, which hasValidSession
                    // reads.
                    setAccessToken(accessToken, refreshToken, expireTime,expireTime);
                } else {
                    Log.d(TAG,"Response code not successful");
                    // Any non-2xx answer wipes the stored tokens just as a network failure does.
                    setAccessToken(null, null, 0L,0L);
                }
            }
        });
    }
}
