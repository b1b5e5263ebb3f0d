package com.veldavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.veldavio.android.server.StubServer;
import com.veldavio.android.ui.HomeScreens;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the app": with the stand-in server running, launches the manifest's MAIN/LAUNCHER
 * activity (and the screen it hands on to, such as onboarding for a new user), lets it settle and
 * writes its window to a PNG. Not matched by Surefire's default includes, so only runs on request:
 *   mvn -q test -Dtest=StartApp [-Donboarding=done] [-Dscreenshot=target/screenshots/launch.png]
 * -Donboarding=done starts as a user who finished onboarding with Latest and Local news.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void launch() throws Exception {
        StubServer.start();
        try {
            if ("done".equals(System.getProperty("onboarding"))) {
                HomeScreens.finishOnboarding();
            }
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + app.getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing() && next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            TestUtils.settle(3000);
            Bitmap bitmap = Screenshots.render(activity);
            File png = Screenshots.writePng(bitmap, System.getProperty("screenshot", "target/screenshots/launch.png"));
            System.out.println("Started " + activity.getComponentName().flattenToShortString() + " -> " + png);
        } finally {
            StubServer.stop();
        }
    }
}
