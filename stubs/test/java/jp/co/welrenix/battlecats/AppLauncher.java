/*
 * Stand-in for the Android device, started by the README's start command under Robolectric: boots,
 * fires the alarms, installs the manifest's providers, opens the launcher activity and answers its
 * prompts as a user would, printing the app's log lines and what it showed.
 */
package jp.co.welrenix.battlecats;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static void say(String line) {
        System.out.println("[device] " + line);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("notification_EXPEDITION", 1)
                .putString("notification_EXPEDITION_title", "Expedition").putString("notification_EXPEDITION_text", "Your team is back")
                .putLong("notification_INSUFFICIENT_ENERGY", System.currentTimeMillis() + 3600_000)
                .putString("notification_INSUFFICIENT_ENERGY_title", "Energy").putString("notification_INSUFFICIENT_ENERGY_text", "Energy is full")
                .putLong("notification_CUSTOM", 0).commit();

        say("boot");
        // Here the launcher sends the boot broadcast itself from the app. On a device, the system
        // sends ACTION_BOOT_COMPLETED after boot.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        say(alarms.getScheduledAlarms().size() + " alarm(s) scheduled; letting them go off");
        // Every scheduled alarm fires at once, whatever its trigger time. A device would wait for
        // each time to come.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            say("notification on channel " + notification.getChannelId() + ": "
                    + notification.extras.getString(Notification.EXTRA_TITLE) + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
        }

        say("launch");
        PackageManager packageManager = app.getPackageManager();
        // The manifest's content providers are installed by hand before launch. A device does this
        // when the app's process starts.
        for (ProviderInfo provider : packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        MyActivity activity = (MyActivity) controller.get();
        AibeaconBridge aibeacon = activity.getAibeacon();
        GLSurfaceView view = activity.getSurfaceView();

        say("location enabled: " + aibeacon.isLocationEnabled(activity, view) + "; " + prompt(activity));
        say("user denies location");
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        say("user allows location");
        // The permission is granted on the shadow directly. On a device, the user's choice in the
        // system dialog decides it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        say("location updates: " + locationManager.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER));
        say("user switches location off and on");
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        say("bluetooth ready: " + aibeacon.isBluetoothReady() + ", enabled: " + aibeacon.isBluetoothEnabled());
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        say("wifi enabled: " + aibeacon.isWifiEnabled2(activity, view) + "; " + prompt(activity));
        say("Google Play signed in: " + activity.getGooglePlay().isSignedIn(activity));

        WorkManager workManager = WorkManager.getInstance(activity);
        WorkInfo work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get().get(0);
        for (int i = 0; i < 100 && !work.getState().isFinished(); i++) {
            Thread.sleep(50);
            work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get().get(0);
        }
        say("MyWorker: " + work.getState());
        Thread.sleep(500);
        controller.pause().stop().destroy();
        say("closed; location updates: " + locationManager.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER));
    }

    private static String prompt(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return "app asks for " + Arrays.toString(request.requestedPermissions) + " (code " + request.requestCode + ")";
    }
}
