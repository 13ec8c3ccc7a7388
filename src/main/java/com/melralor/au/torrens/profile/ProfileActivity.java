/*
 * Hosts the profile screen. On creation it places a ProfileFragment that receives the launch
 * extras into the main container. It also keeps a static reference to itself that is cleared when
 * it is destroyed. removeModel clears the ProfileModel singleton, and help lookup returns nothing.
 */
package com.melralor.au.torrens.profile;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.profile.model.ProfileModel;

import java.util.HashMap;

public class ProfileActivity extends ActivityMelralor implements SettingsHelp {

	private static final String SCREEN_NAME = "PROFILE";

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the superclass already has the screen name while it
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.main_activity);
		// The launching intent must carry extras; with none, extras.get throws.
		Bundle extras = getIntent().getExtras();
		HashMap<String, String> params = (HashMap<String, String>) extras.get("com.melralor.content");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		ProfileFragment profileFragment = new ProfileFragment();
		// The fragment gets the whole extras bundle, including the "com.melralor.content" map.
		profileFragment.setArguments(extras);
		fragmentTransaction.add(R.id.main_container, profileFragment);
		fragmentTransaction.commit();
		// Runs the commit at once, so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance that set itself in its own
		// onCreate is not wiped by this one's later destroy.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	public void setKeyModule() {


	}

	@Override
	public HashMap<String, String> getHelp(String tag) {
		return null;
	}

	@Override
	public void removeModel() {
		ProfileModel.getInstance().removeModel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	private void _lockOrientation() {
		// Keeps the current orientation while still allowing the user to flip it upside down.
		if(super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		} else {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
	}

	private void _unlockOrientation(){
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
