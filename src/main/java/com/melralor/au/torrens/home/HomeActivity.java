/*
 * Home screen that shows DashboardStudentFragment and handles results from screens it starts. A
 * result code of 100 clears all models and returns to WelcomeActivity, and a successful result for
 * request 1001 starts LocationUpdatesService, which onDestroy stops. On each resume, if 30 minutes
 * have passed since the last stored time, a hidden WebView loads a web page and the time is saved
 * in SharedPreferences. Separate methods warn once, on older Android versions, when the launcher
 * cannot show badge counts.
 */
package com.melralor.au.torrens.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.publicinfo.WelcomeActivity;
import com.melralor.au.torrens.utils.LocationUpdatesService;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HomeActivity extends ActivityMelralor {

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
     */
    private long sessionRefreshInterval = 1000 * 60 * 30;
    private String KEY_MILLIS = "keySessionMillis";
    /**
     * Kept so the previous WebView can be destroyed on the next refresh or in onDestroy.
     */
    private WebView sessionWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        FragmentTransaction transition = getSupportFragmentManager().beginTransaction();

        // replace swaps out any fragment already in main_container.
        transition.replace(R.id.main_container, new DashboardStudentFragment());
        transition.commit();
    }

    @Override
    public void removeModel() { }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked here, so a child screen can ask for logout with any request
        // code.
        if (resultCode == 100) {

            // If request to logout
            this.removeAllModels();
            Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
            // finish runs before startActivity, so this activity does not stay behind the welcome
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);
        }
        if (resultCode ==  RESULT_OK && requestCode == 1001) {

            // Start service that track position
            startService(new Intent(this, LocationUpdatesService.class));

        }
    }

    @Override
    public void setKeyModule() { }


    public void validateShourcutBadge(){
        SharedPreferences myShared = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        String showAlert = myShared.getString("showAlertSupportBadge", "false");

        // The alert is off unless the "showAlertSupportBadge" preference is the string "true",
        // because the default is "false"; it is also skipped on API 26 and above.
        if (Constants.API < 26 && showAlert.equalsIgnoreCase("true")) {
            boolean isSupportShortcutBadge = ShortcutBadger.isBadgeCounterSupported(this);
            // Defaults to true, so the alert shows until the user ticks the checkbox.
            boolean isShowAlert = myShared.getBoolean("isShowAlertNotSupportBadge", true);

            if (!isSupportShortcutBadge && isShowAlert) {
               showAlertNotSuportBadger();
            }
        }
    }

    public void showAlertNotSuportBadger() {
        SharedPreferences myShared = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = myShared.edit();

        AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
        checkBox.setText(R.string.alert_do_not_show);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean _isChecked) {
                // Ticking stores false and unticking stores true again; commit writes at once,
                // before the dialog closes.
                edit.putBoolean("isShowAlertNotSupportBadge", !_isChecked);
                edit.commit();
            }
        });


        // The dialog cannot be cancelled by tapping outside, and both buttons only dismiss it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.shourcut_badger_not_support_text_title_alert)
                .setMessage(R.string.shourcut_badger_not_support__text_alert)
                .setView(checkBox)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();
    }

    public void showData(String title) {
        // Concatenating with "" turns a null title into the text "null".
        Toast.makeText(this, "" + title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores load errors of the background session refresh page.
     */
    class WebViewClientMelralor extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) { }

        @Override
        public void onPageFinished(final WebView view, String url) { }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long previousSession = getPreviousSessionRefreshMillis();

        // Example: with a refresh stored at 10:00, a resume at 10:29 skips (29 min < 30) and one
        // at 10:31 reloads. On the first run the stored value is 0, so the gap is always large
        // enough.
        if ((currentTimeMillis - previousSession) >= sessionRefreshInterval) {
            if (sessionWebView != null) {
                // Frees the old WebView before a new one replaces it.
                sessionWebView.destroy();
            }
            WebView webview = new WebView(this);
            sessionWebView = webview;
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.loadUrl("https://portal.example/ServiceProvider/sso/au");
            webview.setWebViewClient(new WebViewClientMelralor());
            // The time is saved when loading starts, not when it ends, so a failed load is not
            // retried for another 30 minutes.
            storeSessionRefreshMillis();
        }
    }

    private SharedPreferences getSharedPreference() {
        // Uses the same preferences file, named after the package, that validateShourcutBadge
        // reads.
        return getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    private long getPreviousSessionRefreshMillis() {
        SharedPreferences sharedPreferences = getSharedPreference();
        // 0 when no refresh has been stored yet.
        return sharedPreferences.getLong(KEY_MILLIS, 0);
    }

    private void storeSessionRefreshMillis(){
        SharedPreferences sharedPreferences = getSharedPreference();
        // apply saves in the background and does not return a result.
        sharedPreferences.edit().putLong(KEY_MILLIS, Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field keeps a destroyed WebView from being used again.
        if (sessionWebView != null) {
            sessionWebView.destroy();
            sessionWebView = null;
        }
        // Stop service
        stopService(new Intent(this, LocationUpdatesService.class));
    }
}
