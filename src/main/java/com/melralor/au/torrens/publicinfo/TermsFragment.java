/*
 * Shows the terms page from a bundled HTML asset in a WebView with a login button. Tapping login
 * first checks for a mobile or Wi-Fi connection; if connected, it resets the authentication
 * context, removes all WebView cookies and deletes the app's cache directory before opening
 * LoginAdal, otherwise it shows a network error toast. The fragment's pause and resume are
 * forwarded to the WebView.
 */
package com.melralor.au.torrens.publicinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.aad.adal.AuthenticationContext;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.adal.Constants;
import com.melralor.au.torrens.adal.InMemoryCacheStore;

import java.io.File;

public class TermsFragment extends FragmentMelralor {
    public static final String TAG = TermsFragment.class.getSimpleName();
    private LinearLayout mLoginLayout;
    private ProgressBar mProgressBar;
    /**
     * Static, so it outlives the fragment view; onPause and onResume guard against it being null.
     */
    static WebView mHowToLoginTextView;

    /**
     * Set to true once the view is built.
     */
    public static boolean isVisible;
    String key;
    String imageEncoded;
    private static final String SCREEN_NAME = "TERMS AND CONDITIONS";
    ProgressDialog mProgressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.terms_view_normal_p_style1, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        mLoginLayout = (LinearLayout) v.findViewById(R.id.login_layout);

        mProgressBar = (ProgressBar) v.findViewById(R.id.terms_progress_bar);

        mHowToLoginTextView = (WebView) v.findViewById(R.id.terms_web_view);
        try {

            // Loads the terms page packaged in the app's assets; any failure is ignored and the
            // page stays blank.
            mHowToLoginTextView.loadUrl("file:///android_asset/terms.html");
        } catch (Exception ex) {

        }


        mLoginLayout.setOnClickListener(onClickLogin);
        isVisible = true;

            String message = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);



        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Login starts from a cleared session: the cookie and cache wipe runs before LoginAdal opens,
     * so the sign-in page does not reuse an earlier session.
     */
    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkInternetConnection()) {
                clearAdalcontext();
                Intent i = new Intent(getActivity(), LoginAdal.class);
                startActivity(i);

            } else {
                String errorMessage = getString(R.string.networkError);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Counts only mobile and Wi-Fi; returns true if either reports CONNECTED, and false otherwise,
     * including when either NetworkInfo is null.
     */
    boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    private AuthenticationContext mAuthContext;

    /**
     * Creates a fresh AuthenticationContext backed by the shared in-memory token cache, then wipes
     * WebView cookies and the app cache.
     */
    private void clearAdalcontext() {
        mAuthContext = new AuthenticationContext(
                getActivity(),
                Constants.AUTHORITY_URL, false, InMemoryCacheStore.getInstance());
        // The legacy cookie sync manager is initialised before the cookie store is used.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        deleteCache(getActivity());
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories; stops and returns
     * false at the first child that cannot be deleted. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was deleted, so the directory is empty at this point.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Pauses the WebView's processing together with the fragment; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mHowToLoginTextView != null)
            mHowToLoginTextView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHowToLoginTextView != null)
            mHowToLoginTextView.onResume();
    }
}
