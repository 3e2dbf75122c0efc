/*
 * Checks navigation behaviour of the main screen. On start, the screen caches agenda and schedule,
 * sets one reminder alarm, subscribes to a messaging topic and schedules the sync job. At the
 * root, back asks before exiting. A detail page survives activity recreation, and links inside a
 * help page are routed by the page's WebViewClient. request builds the WebResourceRequest that a
 * main-frame link tap would hand to that client.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AgendaDetailFragment;
import com.solviria.adisales.fragments.AgendaFragment;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.models.Schedule;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Job 15, the background refresh at start, and job 16, the exit dialog and links in web pages. */
public class NavigationTest extends AppTestBase {

    @Test
    public void startRefreshesAgendaThenScheduleSetsTheAlarmAndSubscribes() throws Exception {
        // The stand-in keeps its topics for the whole process: start from none.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        // Reflection clears the topic set held by the messaging singleton, which lasts for the
        // whole process, so an earlier test cannot leave the topic already subscribed.
        topics.setAccessible(true);
        ((Set<?>) topics.get(FirebaseMessaging.getInstance())).clear();

        logInAlice();
        MainActivity main = startMain();
        // The refresh is done once the schedule cache holds both scheduled sessions.
        waitFor(() -> prefs().getCachedSchedule().size() == 2);
        List<String> scheduled = new ArrayList<>();
        for (Schedule schedule : prefs().getCachedSchedule()) scheduled.add(schedule.getActivityCode());
        // Sorting makes the check independent of the order the server returned.
        Collections.sort(scheduled);
        assertEquals(Arrays.asList("S201", "S301"), scheduled);
        List<String> flagged = new ArrayList<>();
        // The refresh must flag exactly the agenda entries whose codes appear in the schedule.
        for (Agenda agenda : prefs().getCachedAgendas()) if (agenda.isScheduled()) flagged.add(agenda.getActivityCode());
        Collections.sort(flagged);
        assertEquals(scheduled, flagged);
        assertEquals(6, prefs().getCachedAgendas().size());

        // Only S301 (tomorrow 10:30) is still to end: one alarm 5 minutes after its end.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm for S301 is expected at tomorrow 10:30 in the device zone plus 5 * 60 * 1000 =
        // 300000 ms.
        long end = LocalDate.now().plusDays(1).atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(end + 5 * 60 * 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent carries the session code as its "id" extra.
        assertEquals("S301", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("adisales-global"));
        // Job id 1999 is the pending job that OfflineSyncTest identifies as
        // OfflineDataSyncJobService.
        assertNotNull(((JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1999));
    }

    @Test
    public void backAtTheRootAsksBeforeExiting() {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog; the activity keeps running.
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(cancel.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The positive button finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedDetailScreenStaysAndBackReturnsToItsTab() {
        // A controller is used so the same activity can be recreated later; the agendas must be
        // cached before a session can be opened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !prefs().getCachedAgendas().isEmpty());
        settle();
        AgendaTest.openSession(controller.get(), "Partner Panel");
        // recreate destroys and rebuilds the activity as on a configuration change, and the
        // restored page must still be the detail page.
        MainActivity main = controller.recreate().get();
        settle();
        assertTrue(current(main) instanceof AgendaDetailFragment);
        // The detail page hides the bottom navigation and sets an upper-cased action bar title.
        assertEquals(View.GONE, main.bottomNavigationView.getVisibility());
        assertEquals(main.getString(R.string.title_detail).toUpperCase(), main.getSupportActionBar().getTitle());
        // Back from the restored detail page returns to the agenda tab and shows the bottom bar
        // again.
        main.onBackPressed();
        settle();
        assertTrue(current(main) instanceof AgendaFragment);
        assertEquals(View.VISIBLE, main.bottomNavigationView.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void webLinksOpenACustomTabAndTelLinksDial() {
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        view(main, R.id.help_rl).performClick();
        WebView webView = (WebView) view(main, R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning true means the client handled the link itself; an https link is started as an
        // ACTION_VIEW intent that carries the Custom Tabs session extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.example.com/help")));
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://www.example.com/help"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // A tel: link becomes an ACTION_DIAL intent with the same URI, so nothing is dialed
        // without the user.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+15550100")));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+15550100"), dial.getData());
    }

    /** A main-frame link tap, as the WebView hands it to its client. */
    private static WebResourceRequest request(final String url) {
        // Answers only what a link handler may ask: a main-frame GET with a user gesture, no
        // redirect and no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
