/*
 * Follows a session end reminder through the app. Logging in and starting the main screen sets
 * alarms, firing the only alarm posts one notification, and that notification's intent reopens
 * MainActivity on the session's detail. Each alarm's session is read from the "id" extra of its
 * pending intent, through Robolectric's shadow of AlarmManager. A direct call to AlarmReceiver
 * with an unknown id checks that no second notification is posted.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AgendaDetailFragment;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.utils.AlarmReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The session end reminder: alarm after a scheduled session ends -> notification -> the session's detail. */
public class ReminderTest extends AppTestBase {

    @Test
    public void theAlarmOfAScheduledSessionNotifiesAndOpensItsDetail() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        logInAlice();
        startMain();
        // Alarms appear only after the app's start work has run, so the test waits until at least
        // one is scheduled and then settles whatever is still pending.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(alarms).getScheduledAlarms().isEmpty();
            }
        });
        settle();
        // Only S301 is still ahead; S201 has ended, so it gets no alarm.
        List<String> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
        assertEquals(Collections.singletonList("S301"), ids);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is due five minutes after the session ends: 5 * 60000 = 300000 ms added to the
        // end time of S301.
        assertEquals(prefs().getAgendaByActivityCode("S301").getEndDateInMillis() + 5 * 60000, alarm.getTriggerAtMs());

        // Sending the pending intent delivers the broadcast as the alarm would. The settle
        // afterwards lets the receiver post its notification.
        alarm.operation.send();
        settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Converter Workshop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A session gone from the agenda posts nothing.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("id", "S999"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S301", ((Agenda) open.getSerializableExtra("agenda")).getActivityCode());
        // Starting MainActivity with the notification's own intent shows that its serialized
        // Agenda extra is enough to open AgendaDetailFragment. The screen shows the upper-cased
        // detail title and the session name.
        MainActivity main = startMain(open);
        assertTrue(current(main) instanceof AgendaDetailFragment);
        assertEquals(context.getString(R.string.title_detail).toUpperCase(), main.getSupportActionBar().getTitle().toString());
        assertEquals("Converter Workshop", ((TextView) view(main, R.id.name_tv)).getText().toString());
    }
}
