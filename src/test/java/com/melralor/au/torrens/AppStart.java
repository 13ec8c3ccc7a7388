package com.melralor.au.torrens;

import android.app.Activity;

import com.melralor.au.torrens.app.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric, its host here: the stand-ins up, SplashScreen launched as the
 * launcher would, and each screen it leads to followed and written to target/start/ as a PNG.
 * Not part of the test run: `mvn test -Dtest=AppStart` (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startStandIns(System.getProperty("adal.user", Host.STUDENT));
        Activity screen = Host.launch(SplashScreen.class);
        File dir = new File("target/start");
        Host.screenshot(screen, new File(dir, "1-SplashScreen.png"));
        Thread.sleep(700);
        Host.waitFor("the splash screen to finish", screen::isFinishing);
        screen = Host.follow(screen);
        Host.screenshot(screen, new File(dir, "2-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("The app started and shows " + screen.getClass().getSimpleName() + "; screens in " + dir.getAbsolutePath());
    }
}
