/*
 * Shows one web page inside the app, taking its title, URL, menu flag, screen name and colors from
 * the launching intent's extras, then loads the URL only when a network is active. Each link the
 * page follows passes through WebViewClientMelralor. That client sends dialer, mail, document and
 * chat links to outside apps and lets the WebView load everything else, while the chrome client
 * drives the progress bar. When the title extra equals the tracked title, the creation time and
 * each pause time bracket a usage event, and timeFormat renders its duration as hours, minutes and
 * seconds.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.MelralorApplication;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MelralorWebView extends ActivityMelralor
{
    
    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_MORE = "melralor.KEY_MORE";
    public static final String KEY_SCREEN_NAME= "melralor.KEY_SCREEN_NAME";

    WebView urlWeb;
    /**
     * Holds the URL from the extras; the options menu reopens this value, not whatever page the
     * WebView has navigated to since.
     */
    private String url = "";
    private boolean more = false;
    private ProgressBar progressBar;
    /**
     * Set to 1 once a page finishes loading.
     */
    private int countLoadPage = 0;
    /**
     * Set only in onCreate when the title matches, so a logged duration counts from creation
     * rather than from the last resume; otherwise it stays 0.
     */
    private long start_time = 0;
    private long end_time = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_view_normal_p_style_1);

        // Kept when the extras carry no title.
        String title= "NO NAME";
        Intent myIntent = getIntent();

        Bundle extras = myIntent.getExtras();
        if (extras != null)
        {
            if(extras.containsKey(KEY_TITLE))    title = extras.getString(KEY_TITLE);
            if(extras.containsKey(KEY_URL))      url = extras.getString(KEY_URL);
            if(extras.containsKey(KEY_MORE))      more = extras.getBoolean(KEY_MORE);
            if(extras.containsKey(KEY_SCREEN_NAME))      screenName = extras.getString(KEY_SCREEN_NAME);
            // Bundle.get returns null for a missing key, so colorsMap becomes null when no
            // appearance extra was passed.
            colorsMap = (HashMap<String, String>) extras.get("appearance");
        }

        if(title.equals("BLACKBOARD")) {
            start_time = System.currentTimeMillis();
        }
        setTitle(title);
        setSubtitle(null);

        // Installs a VM policy built with no checks, replacing any policy set earlier in the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        
        urlWeb=(WebView) findViewById(R.id.detail_webview);

        WebSettings webSettings = urlWeb.getSettings();
        // set Encoding
        webSettings.setDefaultTextEncodingName("utf-8");
        
        // enable zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        //enable js api
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes the page honor its declared viewport
        // width and start zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        
        progressBar = (ProgressBar)findViewById(R.id.pB1);
        urlWeb.setWebChromeClient(new MelralorWebChromeClient());
        urlWeb.setWebViewClient(new WebViewClientMelralor());

        // Without a network nothing is loaded: a toast reports it and the screen stays open with
        // an empty WebView.
        if(isConnectedToInternet(getApplicationContext())){
            urlWeb.loadUrl(url);
        }else{
            loadToast();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        // The menu is inflated only when the more extra was true; returning true still displays
        // whatever the menu holds, which may be nothing.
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

            // Hands the starting URL to whichever app handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    class WebViewClientMelralor extends WebViewClient
    {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
        }

        /**
         * Returning true stops the WebView from loading a link that was handed to an outside app,
         * and returning false lets the WebView load it itself. Checks run in order: tel, then
         * mailto, then content_id, .pdf and the chat link. A URL containing both content_id and
         * .pdf takes the content_id branch, which produces the same ACTION_VIEW intent anyway.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Intent intent;
            if (url != null) {
                if (url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    // A mailto link goes to a SENDTO intent only when Constants.API is above 10;
                    // otherwise false leaves the link to the WebView.
                    if(Constants.API > 10)
                    {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri
                                .parse(url));
                        startActivity(intent);
                    }
                    else {
                        return false;
                    }
                    return true;
                }
                else if (url.contains("content_id")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.contains(".pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // an external viewer opens the document
                    startActivity(intent);
                    return true;
                }
                else if (url.contains("https://m.me/ExampleSupport")){ // chat link, opened outside the web view
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            countLoadPage = 1;
        }

    }
    
    class MelralorWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) 
        {
            // Progress below 100 shows the bar again if it was hidden, for example when a new page
            // starts after the last one finished; at 100 the value is set first and the bar is
            // then hidden.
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
		// A network that is still connecting also counts as connected; no active network yields
		// false.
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

    @Override
    public void onPause(){
        super.onPause();
        Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        // The title is read again from the intent rather than from a field. Every pause with the
        // matching title logs an event, so a screen paused twice sends two events, both measured
        // from creation.
        if(extras != null && extras.containsKey(KEY_TITLE)    && "BLACKBOARD".equals(extras.getString(KEY_TITLE))) {
            end_time = System.currentTimeMillis();
            logEvent();
        }
        urlWeb.onPause();
    }
    @Override
    protected void onResume(){
        super.onResume();
        urlWeb.onResume();
    }
    public void logEvent(){
        HashMap<String,Object> eventValue= new HashMap<>();
        eventValue.put("title", "Blackboard");
        eventValue.put("functionality", "Blackboard Link");
        // End minus start in milliseconds, rendered by timeFormat.
        eventValue.put("time_spent", timeFormat(end_time-start_time));
        eventValue.put("role", "student");
        MelralorApplication.getInstance().sendEvent("blackboard_usage", eventValue);
    }
    public String timeFormat(long millis){
        // Each field is the remainder after the larger units. For example, 3,725,000 ms gives 1
        // hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5 seconds, so the result is "01:02:05".
        // %02d only sets a minimum width, so 100 hours prints three digits.
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }
}
