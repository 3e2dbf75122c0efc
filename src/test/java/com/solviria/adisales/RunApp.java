/*
 * Runs the app from Splash onward against a local server, whose URL is passed to the app through
 * the adisales.server system property. Each next activity is built from the intent its predecessor
 * started, settled, and drawn to a PNG numbered by its order. This stops when no activity is
 * started or after nine screens. The server is stopped in finally, even if an activity fails to
 * start or draw.
 */
package com.solviria.adisales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.solviria.adisales.activity.Splash;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import stubserver.StandInServer;

/**
 * The start, not a test: runs the app from its launcher activity against the stand-in server and
 * writes a PNG of each screen it reaches to target/screens/. Run with
 * {@code mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before the first activity is built, so every request the app sends goes to this
        // server.
        System.setProperty("adisales.server", server.url());
        try {
            Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
            settle();
            screen(1, activity);
            // In paused looper mode, delayed messages run only when the clock is advanced. Two
            // seconds are advanced here before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The bound n < 10 ends a chain of activities that keep starting one another: at most
            // screens 2 to 9 follow the splash.
            for (int n = 2; next != null && n < 10; n++) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                screen(n, activity);
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the HTTP calls (OkHttp threads posting to the main looper) finish, about 2 s. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 100 ms sleep give real background threads about two seconds
        // to post their results. The last idle runs whatever they posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screens/n-Name.png. */
    private static void screen(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080 x 1920 px is the configured 360 x 640 dp screen at xxhdpi (density 3), so the PNG
        // matches the qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first screen. The result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
    }
}
