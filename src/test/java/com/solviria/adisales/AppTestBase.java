package com.solviria.adisales;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.solviria.adisales.activity.LoginActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.utils.MySharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

/**
 * Runs each test against a fresh stand-in server on 127.0.0.1, with the app pointed at it through
 * the adisales.server setting, and gives the steps a user takes: log in, open the main screen, wait
 * for the answers of the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("adisales.server", server.url());
        // Static state of the app outlives one Robolectric test: start each test as a fresh process.
        setStatic(MySharedPreferences.class, "sInstance", null);
        setStatic(MainActivity.class, "NAV_SELECTED_ITEM_ID", View.NO_ID);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("adisales.server");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from OkHttp's threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending answers of the server arrive when there is nothing to wait for on screen. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected MySharedPreferences prefs() {
        return new MySharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Logs in through the login screen as a user would; returns the activities it starts. */
    protected List<String> logIn(String username, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, username);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; )
            if (next.getComponent() != null) started.add(next.getComponent().getClassName());
        return started;
    }

    protected void logInAlice() {
        assertTrue(logIn("alice", "alice123").contains(MainActivity.class.getName()));
    }

    /** Opens the main screen and waits until the first tab and the background refresh are done. */
    protected MainActivity startMain() {
        return startMain(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs().getCachedAgendas().isEmpty();
            }
        });
        settle();
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The fragment shown in the content panel. */
    protected static Fragment current(MainActivity main) {
        main.fragmentManager.executePendingTransactions();
        return main.fragmentManager.findFragmentById(R.id.contentPanel);
    }

    /** Taps a bottom navigation tab. */
    protected static Fragment tab(MainActivity main, int itemId) {
        main.bottomNavigationView.findViewById(itemId).performClick();
        settle();
        return current(main);
    }

    protected static View view(MainActivity main, int id) {
        return current(main).getView().findViewById(id);
    }
}
