/*
 * Shows a terms page bundled in the app assets in a WebView and sets the host activity's title
 * from a string resource. Resume and pause are forwarded to the WebView so it follows the
 * fragment's lifecycle. The WebView and the activity are held in static fields shared by every
 * instance.
 */
package com.melralor.au.torrens.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;

public class SettingsTermsFragment extends FragmentMelralor {

  public static final String TAG = SettingsTermsFragment.class.getSimpleName();
  private static final String SCREEN_NAME = "TERMS AND CONDITIONS";

  public static boolean isVisible;
  public static SettingsActivity activity;
  String key;
  static WebView mHowToLoginTextView;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.terms_settings_view_normal_p_style1, container, false);
    // The cast requires the host to be a SettingsActivity.
    activity = (SettingsActivity) getActivity();
    activity.setTitle(getString(R.string.settings_privacy).toUpperCase());
    mHowToLoginTextView = (WebView) rootView.findViewById(R.id.terms_web_view);

    try {
      mHowToLoginTextView.loadUrl("file:///android_asset/terms.html");
    } catch (Exception e) {
    }
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the value is already in place when the base onCreate runs.
    screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The static WebView stays null until onCreateView has run once.
    if (mHowToLoginTextView != null) {
      mHowToLoginTextView.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mHowToLoginTextView != null) {
      mHowToLoginTextView.onPause();
    }
  }
}
