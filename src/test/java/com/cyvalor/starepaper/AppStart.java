/*
 * Drives the app from the splash screen to the main screen under Robolectric with native graphics.
 * It waits for the splash's start-up work through the shared preference store, then advances the
 * looper so that the splash's next activity is started. The recorded intent is then used to build
 * MainActivity. Every wait goes through TestSupport.await, which runs the main looper while the
 * app's network threads answer. Results go only to standard output and the screenshot file, and
 * nothing is asserted.
 */
package com.cyvalor.starepaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalor.starepaper.store.StoreScreens;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SplashScreenActivity;
import com.cyvalor.starepaper.utils.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command: launches the manifest's launcher activity with the app's own Application
 * against the stand-in server, follows it to MainActivity, prints the texts on screen and saves a
 * screenshot to target/start-screen.png. Not part of the test run (mvn -B test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A phone always has an id; the emulated device gets one, as the push registration sends it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        // setup() takes the splash through create, start and resume, the same steps a launch
        // would.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppPreference preference = AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication());
        // A non-null token is taken as the sign that start-up has finished. await fails the run if
        // the token has not appeared within 15 seconds.
        TestSupport.await(() -> preference.getString("authbearer") != null);
        System.out.println("server base URL from base_config.php: " + preference.getString("mainBaseUrl"));
        // Advancing the looper's clock by two seconds lets delayed work posted by the splash run.
        // next.getComponent() below needs a started activity to have been recorded by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash opened: " + next.getComponent().getClassName());

        // Building from the recorded intent hands MainActivity whatever extras the splash put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the store's grid fills from the catalogue; its covers load after
        TestSupport.await(() -> StoreScreens.showsPapers(main));
        // Ten rounds of 200 ms of looper time plus 100 ms of real sleep give the cover loads on
        // other threads about a second to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        System.out.println("push tokens the server keeps (addDeviceToken.php): "
                + TestSupport.serverData("device_tokens.json").replaceAll("\\s+", " "));
        View root = main.getWindow().getDecorView();
        System.out.println("on screen:");
        printTexts(root);

        // Exact 1080×1920 specs give the decor view a phone-sized layout before drawing, since no
        // real window lays it out here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, so hidden screens stay out of the list.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
