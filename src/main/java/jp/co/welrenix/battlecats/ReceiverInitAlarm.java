/*
 * Rebuilds notification alarms from times saved in the default shared preferences. Each broadcast
 * walks a fixed list of ten types; for every type whose stored time is positive, it builds a
 * pending intent with the stored title and text and schedules it with AlarmManager.
 */
package jp.co.welrenix.battlecats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class ReceiverInitAlarm extends BroadcastReceiver {
    private void scheduleNotification(Context context, String type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long curTime = System.currentTimeMillis();
        // Keys follow notification_<type>; a missing time reads as 0 and the type is skipped.
        long millis = preferences.getLong("notification_" + type, 0);
        String title = preferences.getString("notification_" + type + "_title", "");
        String text = preferences.getString("notification_" + type + "_text", "");

        if(0 < millis) {
            long diff = millis - curTime;
            // A time already past is moved 10 ms ahead rather than dropped: a stored 1000 with now
            // at 1500 gives diff -500, replaced by 10, so the alarm fires at 1510.
            if(0 >= diff) diff = 10L;

            PendingIntent intent = MyActivity.createIntent(context, context.getString(R.string.notification_channel), title, text, type, curTime+diff, false);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager != null) {
                // Below API 23 only the inexact set is used; API 23 to 30 get an exact alarm that
                // may fire while idle; from API 31 the exact alarm needs canScheduleExactAlarms,
                // falling back to set.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, curTime + diff, intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, curTime + diff, intent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, curTime + diff, intent);
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, curTime + diff, intent);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is ignored; every type is tried on each broadcast.
        scheduleNotification(context, "INSUFFICIENT_ENERGY");
        scheduleNotification(context, "EXPEDITION");
        scheduleNotification(context, "CUSTOM");
        scheduleNotification(context, "EVENT_CALENDAR");
        scheduleNotification(context, "ONEGAI");

        scheduleNotification(context, "COMEBACK_1DAY");
        scheduleNotification(context, "COMEBACK_2DAY");
        scheduleNotification(context, "COMEBACK_3DAY");
        scheduleNotification(context, "COMEBACK_4DAY");
        scheduleNotification(context, "COMEBACK_30DAYS");
    }
}
