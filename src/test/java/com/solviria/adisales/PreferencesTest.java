/*
 * Checks the agenda and schedule caches in MySharedPreferences by running the app. A note must
 * survive an agenda refresh. Adding or removing a cached schedule must keep each agenda's
 * scheduled flag and registered count in step. Both tests read the cache through the two helpers,
 * which look an agenda up by its activity code.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.models.Schedule;
import com.solviria.adisales.utils.MySharedPreferences;

import org.junit.Test;

/** The cache rules the agenda and schedule screens rest on. */
public class PreferencesTest extends AppTestBase {

    private Agenda cached(String code) {
        return prefs().getAgendaByActivityCode(code);
    }

    private int registered(String code) {
        // If no agenda is cached for the code, or it has no inventory, the test stops here with an
        // exception rather than a failed assertion.
        return cached(code).getAgendaItemInventory().getNumberRegistered();
    }

    @Test
    public void notesAreCarriedOverABackgroundRefresh() {
        MainActivity main = startMain();
        prefs().updateAgendaNotes("S201", "Ask about the sensor line");
        prefs().updateSeatsCount("S202", true); // a stale count the refresh puts right
        main.requestGetData(MainActivity.CONTENT_TYPE_AGENDA, null);
        // The wait ends once the refresh has put the server's count of zero back over the bumped
        // count of S202. The note check below therefore reads data written after the refresh.
        waitFor(() -> registered("S202") == 0);
        assertEquals("Ask about the sensor line", cached("S201").getNotes());
    }

    @Test
    public void scheduleCacheKeepsFlagsAndSeatCounts() {
        logInAlice();
        AgendaTest.startFetchesDone(startMain());
        MySharedPreferences prefs = prefs();
        assertTrue(cached("S201").isScheduled());
        assertTrue(cached("S301").isScheduled());
        assertFalse(cached("S202").isScheduled());
        assertEquals(0, registered("S202"));

        // A REGISTERED schedule for S202 marks its agenda as scheduled and raises its count from 0
        // to 1. The cache then holds three schedules: the two from login plus this one.
        Schedule s202 = new Gson().fromJson("{\"activityCode\":\"S202\",\"status\":\"REGISTERED\"}", Schedule.class);
        prefs.addScheduleToCache(s202);
        assertTrue(cached("S202").isScheduled());
        assertEquals(1, registered("S202"));
        assertEquals(3, prefs.getCachedSchedule().size());

        assertTrue(prefs.removeScheduleFromCache(s202));
        assertFalse(cached("S202").isScheduled());
        assertEquals(0, registered("S202"));
        // Removing the same schedule a second time reports false and leaves the count at 0, so a
        // repeated remove does not lower it below zero.
        assertFalse(prefs.removeScheduleFromCache(s202));
        assertEquals(0, registered("S202"));

        // Clearing logs the user out and empties the schedule cache. It keeps all six agendas,
        // each with its scheduled flag reset.
        prefs.clearPreferences();
        assertFalse(prefs.getIsUserLogin());
        assertTrue(prefs.getCachedSchedule().isEmpty());
        assertEquals(6, prefs.getCachedAgendas().size());
        for (Agenda agenda : prefs.getCachedAgendas()) assertFalse(agenda.isScheduled());
    }
}
