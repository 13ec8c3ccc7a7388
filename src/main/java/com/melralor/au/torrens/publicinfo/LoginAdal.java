/*
 * Signs the user in against an Azure AD authority with the ADAL library, then logs into the app's
 * backend with the access token. onCreate records the instance in the static context, shows a
 * progress dialog and starts callAdal. callAdal builds an AuthenticationContext on an in-memory
 * cache, empties that cache and requests a token interactively. On success it hands the tokens to
 * AuthenticationManager, saves the user id and expiry in shared preferences, keeps the result in
 * Constants.CURRENT_RESULT and runs LoginTask. On error the activity finishes. onActivityResult
 * must forward results to the auth context so the interactive flow can report back.
 */
package com.melralor.au.torrens.publicinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.adal.Constants;
import com.melralor.au.torrens.adal.InMemoryCacheStore;
import com.melralor.au.torrens.adal.SimpleAlertDialog;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.util.HashMap;
import java.util.UUID;

public class LoginAdal extends Activity {
    private static final String TAG = "Login";
    WebView mHowToLoginTextView;
    LinearLayout mLoginLayout;
    private AuthenticationContext mAuthContext;
    private ProgressDialog mLoginProgressDialog;
    private AlertDialog.Builder alert;
    /**
     * Holds the most recently created instance until it is destroyed so that finishActivity can
     * close it from elsewhere.
     */
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adal_screen);

        // Publishes this instance so the static finishActivity can close it from other code.
        this.context = this;

        mLoginProgressDialog = new ProgressDialog(this);
        mLoginProgressDialog.setMessage(getApplicationContext().getString(R.string.app_loading));
        callAdal();
    }

    /**
     * Sends the access token under "token" as ACTION_LOGIN to the authLoginClient service; the
     * task also receives this activity.
     */
    private void doLoginOnWS(String token){
        HashMap<String, Object> loginParameters = new HashMap<>();
        loginParameters.put("token", token);
        LoginTask task = new LoginTask(this, true);
        task.setActivity(this);
        task.executeTask(LoginConstants.ACTION_LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, loginParameters);
    }

    private void callAdal(){
        // If showing the dialog throws, it is dismissed and sign-in still goes ahead.
        try {
            mLoginProgressDialog.show();
        } catch (Exception e) {
            mLoginProgressDialog.dismiss();
        }

        try {
            // The third argument turns authority validation off; tokens are cached only in memory
            // through InMemoryCacheStore.
            mAuthContext = new AuthenticationContext(
                    this,
                    Constants.AUTHORITY_URL,
                    false,
                    InMemoryCacheStore.getInstance());

            // Clear cached tokens so the user always has to sign in again
            mAuthContext.getCache().removeAll();


            // The correlation id is only set when non-blank. A value that is not a valid UUID
            // makes UUID.fromString throw, which the outer catch turns into an alert.
            if (Constants.CORRELATION_ID != null && Constants.CORRELATION_ID.trim().length() != 0) {
                mAuthContext.setRequestCorrelationId(UUID.fromString(Constants.CORRELATION_ID));
            }

            // Starts the interactive sign-in; the result arrives later in one of the callbacks
            // below.
            mAuthContext.acquireToken(
                    this,
                    Constants.RESOURCE_ID,
                    Constants.CLIENT_ID,
                    Constants.REDIRECT_URL,
                    Constants.USER_HINT,
                    Constants.EXTRA_QP,
                    new AuthenticationCallback<AuthenticationResult>() {
                        @Override
                        public void onError(Exception exc) {
                            if (mLoginProgressDialog.isShowing() && mLoginProgressDialog != null) {
                                mLoginProgressDialog.dismiss();
                            }
                            // Any sign-in error closes the activity without showing a message.
                            finish();
                        }

                        @Override
                        public void onSuccess(AuthenticationResult result) {
                            if (mLoginProgressDialog.isShowing() && mLoginProgressDialog != null) {
                                mLoginProgressDialog.dismiss();
                            }
                            Log.d("=====", "=====" + result.toString());
                            // An empty token stores nothing and skips the backend login, leaving
                            // the activity open with the dialog dismissed.
                            if (result != null && !result.getAccessToken().isEmpty()) {
                                AuthenticationManager.getInstance().setAccessToken(result.getAccessToken(), result.getRefreshToken(), result.getExpiresIn(), result.getExpiresOn().getTime());
                                // Preferences go to a private file named after the package.
                                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                SharedPreferences.Editor prefEditor = prefs.edit();

                                prefEditor.putString("userIdFromAuthenticationResult", result.getUserInfo().getUserId());
                                prefEditor.putLong("expiresOn", result.getExpiresOn().getTime());
                                // commit writes synchronously, so the values are on disk before
                                // the backend login starts.
                                prefEditor.commit();
                                setLocalToken(result);
                                doLoginOnWS(result.getAccessToken());
                            }
                        }
                    });
        } catch (Exception exc) {
            // Errors while setting up or starting the request are shown with the exception text.
            SimpleAlertDialog.showAlertDialog(getApplicationContext(), exc.getMessage());
        }
    }

    private void setLocalToken(AuthenticationResult result){
        // Stores the result in a static field, where other code can read it later.
        Constants.CURRENT_RESULT = result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADAL completes the interactive sign-in from this result; without the call, neither
        // callback runs.
        mAuthContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only clears the reference if it still points here, so destroying an older instance keeps
        // a newer one reachable.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no instance is recorded.
     */
    public static void finishActivity(){
        if (context != null) {
            ((LoginAdal)context).finish();
        }
    }

    /**
     * Returns false when there is no active network, and true when it is connected or still
     * connecting.
     */
    public static boolean isConnectedToInternet(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

}
