/*
 * Shows the splash layout, then a background thread waits about half a second and picks the next
 * screen from saved preferences. Users who are not logged in, or who have the public profile, go
 * to WelcomeActivity. Anyone else goes to HomeActivity. The splash activity is finished in every
 * case.
 */
package com.melralor.au.torrens.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		// Mode 0 is private preferences named after the package. The defaults mean a fresh install
		// reads as logged out, first time, and a public profile.
		final SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		final boolean isLogin 	= settings.getBoolean("login", false);
		final boolean isFtime	= settings.getBoolean("firstTime", true);
		final String  profile	= settings.getString("profile", "public");
		
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int time = 0;
					// Five sleeps of 100 each add up to 500 milliseconds.
					while (time < 500) {
						sleep(100);
						time = time + 100;
					}

					if (!isLogin || Role.PROFILE_PUBLIC.getRole().equals(profile)) {
						if (isFtime) {
							ReflectionMelralor.startActivity(SplashScreen.this, "com.melralor.au.torrens.publicinfo.WelcomeActivity", null);
						} else {
							ReflectionMelralor.startActivity(SplashScreen.this, "com.melralor.au.torrens.publicinfo.WelcomeActivity", null);
						}
					} else {
						Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						SplashScreen.this.finish();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs even after an interrupt, so the splash never stays on screen.
					SplashScreen.this.finish();
				}
			}
		};
		splashTread.start();
	}
}
