/*
 * Hosts the Office 365 email screens in one container and sets up authentication on start. If
 * AuthenticationManager has no access token, it asks ADAL for one using the stored refresh token
 * and shows the email list at once without waiting; the callback later stores the new access
 * token. Otherwise it shows the list directly. A back press on a compose or reply screen shows a
 * discard prompt instead of leaving. removeModel clears the authentication, model and
 * pending-request singletons.
 */
package com.melralor.au.torrens.office365;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.adal.Constants;
import com.melralor.au.torrens.adal.InMemoryCacheStore;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.PendingRequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

public class EmailActivity extends ActivityMelralor {

    /**
     * Static reference to the most recently created activity, reassigned in each onCreate.
     */
    public static Context context;
    public static String url;
    static final String[] SCOPES = new String[]{
            "https://graph.microsoft.com/User.Read"
    };
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        extras = getIntent().getExtras();
        // Installs a VM policy built with no detections, which replaces whatever VM policy the
        // process had.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        if (AuthenticationManager.getInstance().getAccessToken() == null) {
            // The token request runs asynchronously and reports through getAuthSilentCallback; the
            // list fragment is shown right after without waiting for the result.
            new AuthenticationContext(this, Constants.AUTHORITY_URL, false,
                    InMemoryCacheStore.getInstance())
                    .acquireTokenByRefreshToken(AuthenticationManager.getInstance().getRefreshToken(),
                            AuthenticationManager.getInstance().getAppId(), getAuthSilentCallback());
            loadFragmentList(extras);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            EmailListFragment emailsfragment = new EmailListFragment();
            emailsfragment.setArguments(extras);
            ft.replace(R.id.main_container, emailsfragment);
            ft.commit();
            // executePendingTransactions runs the commit immediately, so the list fragment is in
            // R.id.main_container when onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void setKeyModule() {
        return;
    }

    /**
     * Releases the three singletons shared by this activity's screens: the authentication state,
     * the Office 365 model and the pending requests.
     */
    @Override
    public void removeModel() {
        AuthenticationManager.getInstance().disconnect();
        Office365Model.getInstance().removeModel();
        PendingRequestManager.getInstance().removeModel();
    }

    private void loadFragmentList(Bundle extras) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        EmailListFragment emailsfragment = new EmailListFragment();
        emailsfragment.setArguments(extras);
        ft.replace(R.id.main_container, emailsfragment);
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // Looks at the fragment now in the main container; only the compose and reply screens
        // intercept the back press, and every other case takes the default back action.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

        if (fragment != null) {
            // Compose screens ask before discarding the message
            if (fragment != null) {
                if (fragment instanceof EmailNewFragment) {
                    ((EmailNewFragment) fragment).showDiscardMessageAlert();
                } else if (fragment instanceof EmailReplyFragment) {
                    ((EmailReplyFragment) fragment).showDiscardMessageAlert();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public AuthenticationCallback getAuthSilentCallback() {
        return new AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // Stores only the access token from the result; nothing else from
                // authenticationResult is used.
                AuthenticationManager.getInstance().setAccessTokenOnly(authenticationResult.getAccessToken());
            }

            @Override
            public void onError(final Exception e) {
                // A failed refresh is only logged: there is no retry and no sign-in prompt, so the
                // access token stays as it was.
                Log.d("====", "=====" + e);
            }
        };
    }
}
