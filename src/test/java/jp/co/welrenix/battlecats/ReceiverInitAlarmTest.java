/*
 * Robolectric tests of what a boot broadcast does with the notification times stored in the
 * default shared preferences, and of what a fired alarm then posts. The setup stores three times:
 * 1, an hour ahead, and 0. It then sends ACTION_BOOT_COMPLETED and idles the main looper so the
 * receivers finish before the alarm shadow is read. The tests expect one alarm for each positive
 * time, and expect the earliest alarm to post its stored title and text on the app's channel.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverInitAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's clock: Robolectric hands instrumented code a fake System.currentTimeMillis. */
    private final long now = ShadowSystem.currentTimeMillis();
    private ShadowAlarmManager alarms;

    @Before
    public void bootWithStoredNotifications() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("notification_EXPEDITION", 1).putString("notification_EXPEDITION_title", "Expedition")
                .putString("notification_EXPEDITION_text", "Back home")
                .putLong("notification_CUSTOM", now + 3600_000).putString("notification_CUSTOM_title", "Custom")
                .putLong("notification_ONEGAI", 0)
                .commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootSchedulesOneAlarmPerPositiveTime() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // ONEGAI's 0 gets no alarm, which leaves 2. EXPEDITION's time of 1 is in the past and is
        // expected at now + 10, so it comes before CUSTOM at now + 3600000.
        assertEquals(2, scheduled.size());
        long past = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertEquals(now + 10, past);
    }

    @Test
    public void firedAlarmPostsStoredNotificationOnChannel() {
        // Firing EXPEDITION's alarm sends ReceiverNotification's broadcast, and idling lets it be
        // handled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Expedition", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back home", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The channel id must equal the notification_channel resource, not anything stored in
        // preferences.
        assertEquals(app.getString(R.string.notification_channel), posted.get(0).getChannelId());
    }
}
