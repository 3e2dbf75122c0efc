/*
 * Exercises logging in through LoginActivity and through the login page inside the main screen.
 * loginScreen builds a set-up LoginActivity and types the credentials; each test then presses a
 * button and checks the toast, dialog, stored preferences or started activity. The success path
 * uses the base class's logIn, whose returned activity names, newest first, show whether About
 * followed the login. Other tests check that blank fields stop the request, that a wrong password
 * keeps the user logged out, and where cancel leads from each entry point.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.solviria.adisales.activity.AboutActivity;
import com.solviria.adisales.activity.LoginActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.LoginFragment;
import com.solviria.adisales.fragments.MoreFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: logging in through LoginActivity, its checks, its error and leaving it. */
public class LoginTest extends AppTestBase {

    /**
     * Types into both fields without submitting, leaving each test to choose which button to
     * press.
     */
    private LoginActivity loginScreen(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, username);
        type(login, R.id.password_et, password);
        return login;
    }

    @Test
    public void loginStoresTheProfileAndShowsAboutOnTheFirstLoginOnly() {
        // Newest first: About was started over Main.
        assertEquals(Arrays.asList(AboutActivity.class.getName(), MainActivity.class.getName()),
                logIn("alice", "alice123"));
        assertTrue(prefs().getIsUserLogin());
        assertEquals("REG-ALICE", prefs().getRegCode());
        assertEquals("Alice Archer", prefs().getUserProfile().getBadgeName());
        assertEquals("alice@example.com", prefs().getUserProfile().getEmail());

        assertEquals(Collections.singletonList(MainActivity.class.getName()), logIn("bob", "bob123"));
        // The stored registration code now belongs to the second user, replacing the first.
        assertEquals("REG-BOB", prefs().getRegCode());
    }

    @Test
    public void emptyFieldsShowTheirToastAndSendNothing() {
        // A username of only spaces counts as empty, so the username toast appears before the
        // password is ever checked.
        LoginActivity login = loginScreen("  ", "alice123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.fill_username), ShadowToast.getTextOfLatestToast());

        type(login, R.id.username_et, "alice");
        type(login, R.id.password_et, "");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.fill_password), ShadowToast.getTextOfLatestToast());

        // Settling first lets any queued request show its progress dialog, which is what makes the
        // null dialog check below meaningful.
        settle();
        // No request went out: its progress dialog never showed and nothing was stored.
        assertNull(ShadowDialog.getLatestDialog());
        // An empty registration code means no login response was stored.
        assertEquals("", prefs().getRegCode());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() {
        LoginActivity login = loginScreen("alice", "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The error arrives asynchronously; waiting on the AlertDialog type skips past the
        // progress dialog shown while the request runs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(login.getString(R.string.message_login_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(prefs().getIsUserLogin());
        assertFalse(login.isFinishing());
        // Nothing is started and the screen stays open, so the user can try again.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cancelLeavesLoginAsAGuestOrBackToTheScreenBefore() {
        LoginActivity login = loginScreen("", "");
        // Cancel on the standalone screen continues to Main as a guest and finishes the login
        // screen.
        login.findViewById(R.id.cancel_iv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(prefs().getIsUserLogin());

        // Inside the main screen, More's login link opens login over More; cancel pops back.
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        // When logged out, More shows the login link and hides the logout panel.
        assertEquals(View.VISIBLE, view(main, R.id.login_tv).getVisibility());
        assertEquals(View.GONE, view(main, R.id.logoutPanel).getVisibility());
        view(main, R.id.login_tv).performClick();
        assertTrue(current(main) instanceof LoginFragment);
        // The page is added under the upper-cased login title as its fragment tag.
        assertEquals(main.getString(R.string.title_login).toUpperCase(), current(main).getTag());

        // Inside Main, cancel pops the login page off the back stack instead of finishing the
        // activity.
        view(main, R.id.cancel_iv).performClick();
        assertTrue(current(main) instanceof MoreFragment);
        assertFalse(prefs().getIsUserLogin());
        assertFalse(main.isFinishing());
    }
}
