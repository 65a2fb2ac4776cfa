/*
 * Robolectric tests that launch MyActivity fully and drive its readiness bridge, mostly through
 * the activity's own permission callbacks. They check which permission prompts it raises, which
 * network-provider location requests it registers and what it reports to the native side. Native
 * calls land in ShadowAibeaconImplementation's static lists. launch empties those lists before
 * each test, and awaitErrors polls them because entries can arrive after the triggering call
 * returns. Each launch also starts WorkManager through the startup provider, and resetWorkManager
 * clears the library statics afterwards. Other tests cover Google Play staying signed out and
 * MyWorker running to success.
 */
package jp.co.welrenix.battlecats;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Every location assertion here looks only at the network provider.
     */
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    private AibeaconBridge aibeacon;
    private GLSurfaceView view;

    @Before
    public void launch() {
        // These lists are static and outlive each test, so they must be emptied before the
        // activity starts.
        ShadowAibeaconImplementation.errors.clear();
        ShadowAibeaconImplementation.locationEnabledChanges.clear();
        // Android installs the manifest's providers at the app's start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider.class, "jp.co.welrenix.battlecats.androidx-startup");
        // setup() runs create, start and resume, so MyActivity.onStart has already reached
        // aibeacon.onStart before any test body runs.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        aibeacon = activity.getAibeacon();
        view = activity.getSurfaceView();
    }

    /** Startup and WorkManager keep their instances in statics that outlive each test's application. */
    @After
    public void resetWorkManager() throws Exception {
        // Each entry is a fully qualified static field. Splitting at the last dot gives the class
        // and the field: androidx.startup.AppInitializer.sInstance yields class
        // androidx.startup.AppInitializer and field sInstance.
        for (String name : new String[]{"androidx.startup.AppInitializer.sInstance",
                "androidx.work.impl.WorkManagerImpl.sDelegatedInstance", "androidx.work.impl.WorkManagerImpl.sDefaultInstance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            // The receiver is null because the fields are static. With them cleared, the next
            // test's startup provider initializes WorkManager anew for that test's application.
            field.set(null, null);
        }
    }

    private ShadowLocationManager locationManager() {
        // The main looper is idled first so that location work posted to it has run before the
        // shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private void assertRequested(String permission, int requestCode) {
        // Only the latest request is read, so each assertRequested must directly follow the call
        // that prompts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }

    private void awaitErrors(String... expected) throws InterruptedException {
        // Waits at most 100 rounds of 20 ms, about two seconds, and stops once enough errors have
        // arrived. The final check compares the whole list, so extra or reordered errors also
        // fail.
        for (int i = 0; i < 100 && ShadowAibeaconImplementation.errors.size() < expected.length; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(expected), ShadowAibeaconImplementation.errors);
    }

    @Test
    public void queriesWithoutPermissionPromptForIt() {
        // Without ACCESS_FINE_LOCATION, the query is expected to prompt with code 1000 and
        // register no network updates.
        aibeacon.isLocationEnabled(activity, view);
        assertRequested(ACCESS_FINE_LOCATION, 1000);
        assertTrue(locationManager().getLegacyLocationRequests(NETWORK).isEmpty());
        assertTrue(aibeacon.hasWifiManager(activity, view));
        // The Wi-Fi query is expected to prompt for ACCESS_WIFI_STATE with code 3001.
        aibeacon.isWifiEnabled2(activity, view);
        assertRequested(ACCESS_WIFI_STATE, 3001);
    }

    @Test
    public void bluetoothQueriesFollowTheAdapter() {
        // An adapter that exists but is switched off is expected to count as ready but not
        // enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(aibeacon.isBluetoothReady());
        assertFalse(aibeacon.isBluetoothEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(aibeacon.isBluetoothEnabled());
        // With Bluetooth marked unsupported, BluetoothAdapter.getDefaultAdapter gives null. A
        // freshly built implementation is then expected to report neither ready nor enabled.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AibeaconBridge withoutAdapter = new AibeaconImplementation();
        assertFalse(withoutAdapter.isBluetoothReady());
        assertFalse(withoutAdapter.isBluetoothEnabled());
    }

    @Test
    public void locationResultsReachNativeOrRegisterUpdates() throws InterruptedException {
        aibeacon.isLocationEnabled(activity, view);
        // Both a denied prompt under code 1000 and an empty result under code 1001 arrive while
        // the permission is still missing. Each is expected to send "location unauthorized" to
        // native.
        activity.onRequestPermissionsResult(1000, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        awaitErrors("location unauthorized", "location unauthorized");
        // The permission is granted on the shadow before the granted result is delivered. Exactly
        // one network request is then expected.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1000, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locationManager().getLegacyLocationRequests(NETWORK).size());
    }

    @Test
    public void grantedLocationRegistersUpdatesAndReportsToNative() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        locationManager().setProviderEnabled(NETWORK, true);
        // With the permission held and the provider on, the query returns true without prompting.
        // It registers updates every 5000 ms or 5 m.
        assertTrue(aibeacon.isLocationEnabled(activity, view));
        ShadowLocationManager.RoboLocationRequest request = locationManager().getLegacyLocationRequests(NETWORK).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(5f, request.getMinUpdateDistanceMeters(), 0f);
        // Switching the provider off and then on should reach native as false, then true, once the
        // looper has run the change callbacks.
        locationManager().setProviderEnabled(NETWORK, false);
        locationManager().setProviderEnabled(NETWORK, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), ShadowAibeaconImplementation.locationEnabledChanges);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With location already fine, a code-1001 result while the adapter is off must report
        // "bluetooth disabled" and nothing else.
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        awaitErrors("bluetooth disabled");
    }

    @Test
    public void googlePlayStaysSignedOutThroughForwardedCalls() {
        assertFalse(activity.getGooglePlay().isSignedIn(activity));
        // An activity result with null data goes through MyActivity to the Google Play bridge. The
        // full teardown then runs both bridges' onDestroy, and any exception fails the test.
        activity.onActivityResult(4001, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
    }

    @Test
    public void startRunsMyWorkerToSuccess() throws Exception {
        WorkManager workManager = WorkManager.getInstance(activity);
        // OneTimeWorkRequest.from tags the request with the worker's class name, which is why this
        // tag lookup finds the request enqueued in onCreate.
        List<WorkInfo> infos = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        // Waits at most 100 rounds of 50 ms, idling the main looper so callbacks posted there can
        // run. WorkInfo is a snapshot, so the state is reread each round.
        for (int i = 0; i < 100 && infos.get(0).getState() != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            infos = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
        assertTrue(ShadowLog.getLogsForTag("MyWorker").stream()
                .anyMatch(log -> log.msg.equals("Performing long running task in scheduled job")));
    }
}
