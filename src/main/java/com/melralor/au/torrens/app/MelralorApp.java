/*
 * Sets up the app process before any screen opens. onCreate stores the application context in a
 * static field, sets the settings language to English and creates the Firebase analytics wrapper.
 * It then registers one JSON config file for each of five modules in the shared ModulesModel. On
 * SDK levels below 18 it also derives a secret key and hands it to the ADAL
 * AuthenticationSettings. attachBaseContext installs MultiDex, so classes from extra dex files can
 * load once onCreate runs.
 */
package com.melralor.au.torrens.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.microsoft.aad.adal.AuthenticationSettings;
import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.au.torrens.publicinfo.model.HowToLoginVO;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MelralorApp extends MelralorApplication {
	
	/**
	 * A single HowToLoginVO shared by every caller of getHowtologinvo.
	 */
	private static final HowToLoginVO	howToLoginVO 		= new HowToLoginVO();
	/**
	 * Set in onCreate; getAppContext returns null if called earlier.
	 */
	private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
		context		= getApplicationContext();
		SETTINGS_LANG	= "en";
		melralorAnalytics	= new FirebaseAnalyticsMelralor(this);
		ACTIVE_TRACKER	= true;
		ModulesModel modelModules = ModulesModel.getInstance();
		modelModules.setConfigModule("app", "app_config.json");
		modelModules.setConfigModule("notification", "notification_config.json");
		modelModules.setConfigModule("settings", "settings_config.json");
		modelModules.setConfigModule("participant", "participant_config.json");
		modelModules.setConfigModule("course", "course_config.json");

        // Older platforms need an explicit secret key for the ADAL token cache
        if(Build.VERSION.SDK_INT<18) {
            try {
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
                // Password-based key spec with 100 iterations and a key length of 256 bits.
                PBEKeySpec keySpec = new PBEKeySpec("<PBE_PASSWORD>".toCharArray(),"<PBE_SALT>".getBytes(),100,256);
                SecretKey tmpKey = keyFactory.generateSecret(keySpec);
                // The derived bytes are wrapped as an AES key, and only their encoded form reaches
                // ADAL.
                SecretKey secretKey = new SecretKeySpec(tmpKey.getEncoded(),"AES");
                AuthenticationSettings.INSTANCE.setSecretKey(secretKey.getEncoded());
            } catch (NoSuchAlgorithmException ex) {
                Log.d("MelralorApp", "Error generating SecretKey.");
            } catch (InvalidKeySpecException ex) {
                Log.d("MelralorApp", "Error generating SecretKey.");
            }
        }
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after the base context is attached, before onCreate.
		MultiDex.install(this);
	}

    public static HowToLoginVO getHowtologinvo() {
        return howToLoginVO;
    }

    public static Context getAppContext(){
	    return context;
    }
 }
