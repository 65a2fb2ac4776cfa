/*
 * Receives the alarms that ReceiverInitAlarm schedules and posts the stored notification on its
 * channel.
 */
package jp.co.welrenix.battlecats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ReceiverNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String channel = intent.getStringExtra("channel");
        String type = intent.getStringExtra("type");
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The channel extra serves as both the channel id and its name, and the channel is created
        // on every broadcast. Creating an id that already exists only updates that channel; it
        // does not add a second one.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(
                channel, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(channel).build());
        // When the intent carries no time extra, the shown time falls back to the current clock.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setWhen(intent.getLongExtra("time", System.currentTimeMillis()))
                .setAutoCancel(true);
        // The type extra is the tag and the id is always 0, so a later alarm of the same type
        // replaces the earlier one on screen instead of adding another.
        manager.notify(type, 0, builder.build());
    }
}
