package com.solviria.adisales.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.models.Agenda;

/**
 * Receives the alarm that MainActivity.FiredNotification sets for the end of a scheduled session
 * (extra "id", the activity code) and posts a notification naming that session. Tapping it opens
 * MainActivity with the session as the "agenda" extra, which shows its detail for rating.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        if (id == null)
            return;
        // A session no longer in the cached agenda gets no notification.
        Agenda agenda = MySharedPreferences.getInstance(context).getAgendaByActivityCode(id);
        if (agenda == null)
            return;

        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("agenda", agenda);
        // CLEAR_TOP recreates a running MainActivity, so its onCreate reads the extra.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same request code and notification id as the alarm, one per session.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id.hashCode(), main, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(agenda.getName())
                .setContentText(context.getString(R.string.notification_rate_session))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(context).notify(id.hashCode(), builder.build());
    }
}
