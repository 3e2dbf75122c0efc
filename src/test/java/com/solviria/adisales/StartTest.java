/*
 * Tests Splash. It stores the event in preferences, creates the default notification channel, then
 * starts LoginActivity for a guest or MainActivity once logged in. startSplash waits for the
 * stored event, advances the paused looper by two seconds, and returns the intent Splash started.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solviria.adisales.activity.LoginActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.activity.Splash;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: Splash fetches the event, creates the channel and opens login or the main screen. */
public class StartTest extends AppTestBase {

    private Intent startSplash() {
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A stored event marks the fetch as answered; only then is the clock advanced.
                return prefs().getEvent() != null;
            }
        });
        // Advancing the main looper runs messages due within two seconds, so a delayed start has
        // happened before the intent is read. The result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutStartOpensLoginWithTheEventStored() {
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VENUE1", prefs().getEvent().getLocationCode());
        // The event stored from the server has location VENUE1 and four questions.
        assertEquals(4, prefs().getEvent().getQuestions().size());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(
                RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void loggedInStartOpensTheMainScreen() {
        // Logging in before Splash starts means Splash sees a logged-in user when it decides which
        // activity to open.
        logInAlice();
        Intent next = startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
