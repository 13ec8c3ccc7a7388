/*
 * Acts as a pass-through screen: it reads the same extras as the in-app web page screen, hides the
 * action bar, configures a WebView and starts loading the URL when a network is active. As soon as
 * that load starts, the client hands the URL to an outside app through ACTION_VIEW and finishes
 * the activity. Any link the WebView is asked to follow is handled the same way. Without a network
 * it only shows a toast and stays open.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.appcore.R;
import com.melralor.appcore.core.ActivityMelralor;

import java.util.HashMap;

public class MelralorWebViewMessages extends ActivityMelralor
{
    
    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_MORE = "melralor.KEY_MORE";
    public static final String KEY_SCREEN_NAME= "melralor.KEY_SCREEN_NAME";

    WebView urlWeb;
    private String url = "";
    private boolean more = false;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_view_normal_p_style_1);

        // getSupportActionBar is called without a null check, so the activity's theme must supply
        // an action bar or this line throws.
        getSupportActionBar().hide(); 
        String title= "NO NAME";
        Intent myIntent = getIntent();

        Bundle extras = myIntent.getExtras();
        if (extras != null)
        {
            if(extras.containsKey(KEY_TITLE))    title = extras.getString(KEY_TITLE);
            if(extras.containsKey(KEY_URL))      url = extras.getString(KEY_URL);
            if(extras.containsKey(KEY_MORE))      more = extras.getBoolean(KEY_MORE);
            if(extras.containsKey(KEY_SCREEN_NAME))      screenName = extras.getString(KEY_SCREEN_NAME);
            // colorsMap ends up null when no appearance extra was passed, since Bundle.get returns
            // null for a missing key.
            colorsMap = (HashMap<String, String>) extras.get("appearance");
        }

        setTitle(title);
        setSubtitle(null);

        
        urlWeb=(WebView) findViewById(R.id.detail_webview);

        WebSettings webSettings = urlWeb.getSettings();
        // set Encoding
        webSettings.setDefaultTextEncodingName("utf-8");
        
        // enable zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        //enable js api
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        progressBar = (ProgressBar)findViewById(R.id.pB1);
        urlWeb.setWebChromeClient(new MelralorWebChromeClient());
        urlWeb.setWebViewClient(new WebViewClientMelralor());

        // Starting this load is what triggers the hand-off in onPageStarted; with no network the
        // hand-off never happens.
        if(isConnectedToInternet(getApplicationContext())){
            urlWeb.loadUrl(url);
        }else{
            loadToast();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        if(more)
        {
            inflater.inflate(R.menu.menu_webview, menu);
            menu.findItem(R.id.menu_webview_more).setIcon(StyleMelralor.getImage(this, "head_linkbrowser_btn"));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menu_webview_more) {

            // Opens the URL from the extras in an outside app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    class WebViewClientMelralor extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        }
        
        /**
         * Runs for the initial loadUrl as well as for later navigation, so this screen closes as
         * soon as its first page starts loading. The url parameter shadows the field and is the
         * page that is just starting.
         */
        @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
            // hand the page over to an external app and close this screen
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
	        finish();
	    }
    

        /**
         * Returns true so the WebView does not load the link itself; instead the link goes to an
         * outside app and this screen closes, just as in onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
            return true;
        }


    }
    
    class MelralorWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) 
        {
            // Shows a hidden bar again while progress is below 100, and hides it once the value
            // reaches 100.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) 
            {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
     
            progressBar.setProgress(newProgress);
            if(newProgress == 100) 
            {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }
    
	public static boolean isConnectedToInternet(Context context) 
	{
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connManager.getActiveNetworkInfo();
		// A connecting network counts as connected; no active network yields false.
		return net != null && net.isConnectedOrConnecting();
	}
	
	private void loadToast()
	{
        String networkError = getString(R.string.networkError);
        Toast.makeText(getApplicationContext(), networkError , Toast.LENGTH_SHORT).show();
	}


	@Override
    public void setKeyModule() {

    }
    @Override
    public void removeModel() {

    }

    /**
     * Keeps the WebView paused and resumed together with the activity.
     */
    @Override
    protected void onPause(){
        super.onPause();
        urlWeb.onPause();
    }
    @Override
    protected void onResume(){
        super.onResume();
        urlWeb.onResume();
    }


}
