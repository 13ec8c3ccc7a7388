/*
 * Shows a sign-in page in a WebView and watches each navigation for the out-of-band redirect. When
 * a redirect carries an authorization code, the code is cut out of the URL, placed into a
 * form-encoded token request and handed to EmailTask. The fragment's progress dialog is shared
 * with that task. An error redirect instead sends the user back to HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The WebView is paused and resumed together with the fragment.
 */
package com.melralor.au.torrens.office365;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

public class EmailGetTokenFragment extends FragmentMelralor {

	private ProgressDialog mProgressDialog;
	static EmailActivity mActivity;
	private WebView jobWeb;
	private String url = null;

	private String searchError = "urn:ietf:wg:oauth:2.0:oob?error";
	private String searchPermision = "https://adfs.mail.example/adfs/ls/?login_hint=";
	private String searchCode = "urn:ietf:wg:oauth:2.0:oob?code=";
	private String searchLogin = "https://login.microsoftonline.com";
	private String plainURL = "urn:ietf:wg:oauth:2.0:oob";

	public EmailGetTokenFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.office365_get_token_view, container, false);

		jobWeb = (WebView) view.findViewById(R.id.detail_webview_token_email);
		Bundle arguments = getArguments();
		// The fragment must be created with arguments holding "urlWebview"; if no arguments were
		// set, getArguments() returns null and this line throws NullPointerException.
		url = arguments.getString("urlWebview");
		final String message = getString(R.string.loading);

		// The dialog cannot be cancelled by the user. It is dismissed on each finished page or on
		// an error redirect, and shown again whenever a new page starts loading.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		WebSettings webSettings = jobWeb.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pB1_token_email);
		jobWeb.setWebChromeClient( new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Makes the bar visible again when a later load reports progress below 100 after
				// an earlier load had hidden it at 100.
				if(newProgress<100 && bar.getVisibility() == ProgressBar.GONE){
					bar.setVisibility(ProgressBar.VISIBLE);
				}

				bar.setProgress(newProgress);
				if(newProgress==100){
					bar.setVisibility(ProgressBar.GONE);
				}
			}
		});

		jobWeb.setWebViewClient( new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// There is no early return here, so a URL containing both markers would also go
				// through the code branch below.
				if (url.contains(searchError)) {
					mProgressDialog.dismiss();
					Intent i = new Intent(getContext(), HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(i);
				}
				if (url.contains(searchCode) ) {
					// Hides the redirect page while the token exchange runs in EmailTask.
					view.setVisibility(View.INVISIBLE);
					// The + 5 skips the length of "code=". For "...oob?code=abc&state=x",
					// beginIndex points at 'a' and finalIndex at '&', so the code is "abc".
					int beginIndex = url.indexOf("code=") + 5;
					int finalIndex = url.indexOf("&", beginIndex);
					// The code may be the last parameter of the redirect URL
					if (finalIndex < 0) {
						finalIndex = url.length();
					}
					String code = url.substring(beginIndex, finalIndex);
					String request = getRequestBody(code);
					Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
							.setRequestUrl("https://login.microsoftonline.com/common/oauth2/v2.0/token")
							.setMethod("POST")
							.setContentType("application/x-www-form-urlencoded")
							.setBody(request);

					// The same dialog goes to both the constructor and the setter, so the task can
					// dismiss the one this fragment shows.
					final EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
					task.setmProgressDialog(mProgressDialog);
					task.executeTask("OFFICE365_ACTION_GET_TOKEN_URL", null, null);
				}
				// Returning false in every case lets the WebView go on loading the URL itself,
				// even after a code or error redirect was handled.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
			}
		});

		jobWeb.loadUrl(url);
		return view;
	}

	/**
	 * Values are joined without URL-encoding, so the code is sent exactly as it appeared in the
	 * redirect URL. Under OAuth, redirect_uri must equal the one used in the authorization
	 * request.
	 */
	private String getRequestBody(String code) {
		String body = "client_id=" + "YOUR_CLIENT_ID";
		body += "&scope=" + "https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.ReadWrite https://graph.microsoft.com/User.ReadBasic.All https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/Mail.ReadWrite https://graph.microsoft.com/User.ReadAll https://graph.microsoft.com/Contacts.Read";
		body += "&client_secret=";
		body += "&grant_type=authorization_code";
		body += "&code=" + code;
		body += "&redirect_uri=" + "urn:ietf:wg:oauth:2.0:oob";

		return body;
	}

	@Override
	public void onPause() {
		super.onPause();

		// jobWeb is null until onCreateView has run, so the lifecycle calls are forwarded only
		// once the view exists.
		if (jobWeb != null) {
			jobWeb.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (jobWeb != null) {
			jobWeb.onResume();
		}
	}

}
