/*
 * Shows a web page in a WebView. The title, URL, screen name, survey key, appearance map and
 * whether to offer an open-in-browser menu item all come from the launching intent's extras. The
 * page loads only when a network is active; otherwise a short network-error toast appears. While
 * pages load, the chrome client drives a progress bar. The view client watches each requested
 * resource URL, and the first one containing either of two fixed names starts a single SurveyTask
 * send of the user identifiers and survey key. The static isVisible flag tracks whether the
 * activity sits between resume and pause.
 */
package com.melralor.au.torrens.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;

import java.util.HashMap;

public class SurveyWebView extends ActivityMelralor {

    /**
     * True from onCreate or onResume until onPause.
     */
    public static boolean isVisible;

    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_MORE = "melralor.KEY_MORE";
    public static final String KEY_SCREEN_NAME  = "melralor.KEY_SCREEN_NAME";

    private String url = "";
    private boolean more = false;

    private ProgressBar progressBar;
    WebView urlWeb;

    private int countLoadPage = 0;
    /**
     * Per-instance guard so that the send runs at most once.
     */
    private boolean surveySent = false;
    private long start_time = 0;
    private long end_time = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so an intent without SURVEY_ID keeps the id from the previous instance.
     */
    private static String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_view_normal_p_style_1);

        isVisible = true;

        Bundle params = getIntent().getExtras();
        // Used when the extras are missing or have no title.
        String title  = "NO NAME";

        if(params != null) {

            if(params.containsKey(KEY_TITLE)) {
                title = params.getString(KEY_TITLE);
            }

            if(params.containsKey(KEY_URL)) {
                url = params.getString(KEY_URL);
            }

            if(params.containsKey(KEY_MORE)) {
                more = params.getBoolean(KEY_MORE);
            }

            if(params.containsKey(KEY_SCREEN_NAME)) {
                screenName = params.getString(KEY_SCREEN_NAME);
            }

            if(params.containsKey("SURVEY_ID")) {
                key = params.getString("SURVEY_ID");
            }

            // Appearance colors from the extras; they are null when the extra is absent.
            colorsMap = (HashMap) params.get("appearance");

        }

        setTitle(title);

        setSubtitle(null);

        urlWeb = (WebView) findViewById(R.id.detail_webview);

        WebSettings webSettings = urlWeb.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true); // allow pinch to zooom
        webSettings.setSupportZoom(true);
        // JavaScript and DOM storage are turned on for the loaded page.
        webSettings.setJavaScriptEnabled(true);

        // sets view to the width of the webpage and then when you pinch zoom it scales appropriately.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.pB1);

        urlWeb.setWebChromeClient(new MelralorWebChromeClient());
        urlWeb.setWebViewClient(new WebViewClientMelralor());

        // Without an active or connecting network, nothing is loaded and only the toast appears.
        if(isConnectedToInternet(getApplicationContext()))
            urlWeb.loadUrl(url);
        else {
            loadToast();
        }

        String msg = getString(R.string.loading);
        // This dialog is created here but is only handed to SurveyTask when the send starts.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // The menu and its browser icon are added only when the more flag was passed.
        if(more) {
            inflater.inflate(R.menu.menu_webview, menu);
            // Get identifier for the option menu item
            MenuItem dataBaseitem = (MenuItem)menu.findItem(R.id.menu_webview_more);
            dataBaseitem.setIcon(StyleMelralor.getImage(this, "head_linkbrowser_btn"));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();

        if(itemId == R.id.menu_webview_more) {
            // Opens the same URL in an external app that handles ACTION_VIEW.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            startActivity(i);

            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /** Get the parameters to be send to server **/
    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("clientSource", "MOBILE");
        // The survey id taken from the extras, sent next to the stored user, NC and profile
        // values.
        parameters.put("surveyId", key);

        return parameters;
    }

    private void executeTask() {
        SurveyTask task = new SurveyTask(SurveyWebView.this);
        task.setKey(key);
        task.setmProgressDialog(mProgressDialog);
        task.executeTask("ACTION_SEND_SURVEY_EXTERNAL", "surveySendSurveyClient", getParameters());
    }

    @Override
    protected void onResume() {
        super.onResume();

        isVisible = true;

        if(urlWeb != null) {
            urlWeb.onResume();
        }
    }

    class MelralorWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Shows the bar again when a new load starts after an earlier one finished.
            if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            progressBar.setProgress(progress);

            // At 100 percent the bar is hidden until the next load.
            if (progress == 100)  {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    class WebViewClientMelralor extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            String test1 = "CoreModule.js";
            String test2 = "Targeting.php";

            // Loading one of these resources marks the survey as sent
            if (url.contains(test1) || url.contains(test2)) {

                // WebView calls shouldInterceptRequest off the UI thread, so the task is started
                // on the UI thread. Only the first matching request starts the send.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!surveySent) {
                            surveySent = true;
                            executeTask();
                        }
                    }
                });

            }

            // The base client returns null here, so the WebView still fetches the resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {}
    }

    public static boolean isConnectedToInternet(Context context) {

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void removeModel() {}

    @Override
    public void setKeyModule() {

    }

    private void loadToast(){
        String msg = getString(R.string.networkError);
        CharSequence msgSequence = msg;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getApplicationContext(), msgSequence, duration);
        toast.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

        if(urlWeb != null) {
            // Pauses the WebView's own processing along with the activity.
            urlWeb.onPause();
        }
    }
}
