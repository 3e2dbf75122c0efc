/*
 * Tests the schedule tab in MainActivity. Once logged in and the start fetches are done, the tab
 * lists the user's scheduled sessions one day at a time, with back and next arrows. Removing a row
 * unregisters the session on the server and in the cache. Leaving the tab while its fetch is
 * unanswered must not crash the app, and a logged-out user sees a message that opens login.
 */
package com.solviria.adisales;

import static com.solviria.adisales.AgendaTest.day;
import static com.solviria.adisales.AgendaTest.names;
import static com.solviria.adisales.AgendaTest.row;
import static com.solviria.adisales.AgendaTest.startFetchesDone;
import static com.solviria.adisales.AgendaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.LoginFragment;
import com.solviria.adisales.fragments.MoreFragment;
import com.solviria.adisales.fragments.ScheduleFragment;
import com.solviria.adisales.models.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The schedule tab: my sessions by day and removing one; logged out, a way to log in. */
public class ScheduleTest extends AppTestBase {

    @Test
    public void showsMySessionsByDayAndRemovesOne() {
        logInAlice();
        final MainActivity main = startMain();
        startFetchesDone(main);
        assertTrue(tab(main, R.id.action_schedule) instanceof ScheduleFragment);
        // Day 0 shows Product Roadmap. Back on the first day keeps the date, and the back arrow is
        // dimmed to half alpha.
        assertEquals(day(0), text(current(main).getView(), R.id.date_tv));
        assertEquals(Collections.singletonList("Product Roadmap"), names(main));
        view(main, R.id.back_iv).performClick();
        assertEquals(day(0), text(current(main).getView(), R.id.date_tv));
        assertEquals(.5f, view(main, R.id.back_iv).getAlpha(), 0);
        // Next moves to day 1, where Converter Workshop is listed and the next arrow is dimmed in
        // turn.
        view(main, R.id.next_iv).performClick();
        assertEquals(day(1), text(current(main).getView(), R.id.date_tv));
        assertEquals(Collections.singletonList("Converter Workshop"), names(main));
        assertEquals(.5f, view(main, R.id.next_iv).getAlpha(), 0);
        assertTrue(prefs().getAgendaByActivityCode("S301").isScheduled());
        int registered = prefs().getAgendaByActivityCode("S301").getAgendaItemInventory().getNumberRegistered();

        // Removing Converter Workshop sends the unregister call. The wait ends when only S201 is
        // left in the cache, which the server's list of Alice's registrations matches.
        row(main, 0).findViewById(R.id.remove_iv).performClick();
        waitFor(() -> prefs().getCachedSchedule().size() == 1);
        assertEquals(Collections.emptyList(), names(main));
        assertEquals(Arrays.asList("S201"), server.registeredActivities("REG-ALICE"));
        Schedule left = prefs().getCachedSchedule().get(0);
        assertEquals("S201", left.getActivityCode());
        assertFalse(prefs().getAgendaByActivityCode("S301").isScheduled());
        // The cached count of S301 drops by exactly one from its value before the removal.
        assertEquals(registered - 1, prefs().getAgendaByActivityCode("S301").getAgendaItemInventory().getNumberRegistered());
    }

    @Test
    public void leavingTheTabBeforeItsFetchIsAnsweredKeepsTheApp() {
        logInAlice();
        final MainActivity main = startMain();
        startFetchesDone(main);
        // With the cached schedule emptied, the tab's fetch must refill it. The wait below sees
        // this as two entries.
        prefs().setCachedSchedule(new ArrayList<Schedule>());
        // The tab's view is made and its fetch sent, then the tab is left, before any answer.
        main.bottomNavigationView.findViewById(R.id.action_schedule).performClick();
        // executePendingTransactions applies each tab change at once, so the More tab has replaced
        // the schedule tab before the server answers.
        main.fragmentManager.executePendingTransactions();
        main.bottomNavigationView.findViewById(R.id.action_more).performClick();
        main.fragmentManager.executePendingTransactions();
        // The late answer still fills the cache and the progress dialog closes, while More stays
        // on screen.
        waitFor(() -> prefs().getCachedSchedule().size() == 2 && !main.myProgressDialog.isShowing());
        assertTrue(current(main) instanceof MoreFragment);
    }

    @Test
    public void loggedOutTheTabLeadsToLogin() {
        MainActivity main = startMain();
        tab(main, R.id.action_schedule);
        // Logged out, the tab shows the login message. Tapping it opens LoginFragment.
        assertEquals(main.getString(R.string.message_login), text(current(main).getView(), R.id.message_tv));
        view(main, R.id.message_tv).performClick();
        settle();
        assertTrue(current(main) instanceof LoginFragment);
    }
}
