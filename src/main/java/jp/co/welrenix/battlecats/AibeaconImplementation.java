/*
 * Reports location, Bluetooth and Wi-Fi readiness to native code and asks for the Android
 * permissions each one needs. The lazy location and Wi-Fi manager getters store the activity and
 * surface view in shared fields, which onRequestPermissionsResult later reads, so one of those
 * getters must run before a permission result arrives. Location updates are registered right away
 * when fine location is already granted, or later once the grant comes back. The listener then
 * forwards provider on/off changes to native code, and errors reach native code through the
 * surface view's event queue.
 */
package jp.co.welrenix.battlecats;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AibeaconImplementation implements AibeaconBridge {
    /**
     * Stays null until getLocationManager or getWifiManager first runs, yet
     * onRequestPermissionsResult dereferences it.
     */
    private Activity activity = null;
    private GLSurfaceView surfaceView = null;

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Caches the default adapter; a null result (a device without Bluetooth) is not cached, so
     * later calls ask again.
     */
    private BluetoothAdapter getBluetoothAdapter()
    {
        if(bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    private LocationManager locationManager = null;
    private final int locationRequestCode = 1000;
    private final int bluetoothRequestCode = 1001;
    /**
     * Minimum interval of 5000 ms and minimum distance of 5 metres passed to
     * requestLocationUpdates.
     */
    private final long locationIntervalMillis = 5000;
    private final float locationMinDistance = 5.0f;
    /**
     * Only provider enable and disable events are passed on, straight to the native
     * onLocationEnabledChanged; position and status changes are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onLocationChanged(Location location)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {
            onLocationEnabledChanged(true);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            onLocationEnabledChanged(false);
        }
    };
    /**
     * Does its work only while no manager is cached; later calls return the cached instance
     * without checking permissions or replacing the stored activity and view.
     */
    private LocationManager getLocationManager(Activity activity, GLSurfaceView surfaceView)
    {
        if (locationManager == null)
        {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            this.activity = activity;
            this.surfaceView = surfaceView;
            // When fine location is missing, the prompt is shown only if no rationale is due, and
            // the manager is returned without registering for updates; that registration happens
            // in onRequestPermissionsResult after a grant.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // 許可されていない時
                // この権限が以前に拒否されていた場合は、 true が入っている
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 権限をリクエストするメソッドを呼び出す
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                            locationRequestCode
                    );
                }
                return locationManager;
            }

            // Registration is posted to the UI thread, and the task checks the permission again so
            // it does nothing if the grant is gone when it runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationIntervalMillis, locationMinDistance, locationListener);
                }
            });
        }
        return locationManager;
    }

    private WifiManager wifiManager = null;
    private final int wifiRequestCode = 3001;
    /**
     * Follows the same lazy pattern using the application context, but it prompts whenever
     * ACCESS_WIFI_STATE is missing, with no rationale check, and returns the manager either way.
     */
    private WifiManager getWifiManager(Activity activity, GLSurfaceView surfaceView)
    {
        if (wifiManager == null)
        {
            wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.activity = activity;
            this.surfaceView = surfaceView;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{ Manifest.permission.ACCESS_WIFI_STATE },
                        wifiRequestCode
                );
                return wifiManager;
            }
        }
        return wifiManager;
    }

    public AibeaconImplementation()
    {
    }

    @Override
    public boolean hasLocationPermission(Activity activity)
    {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isBluetoothReady()
    {
        // From API 23 on, readiness means only that an adapter exists; on older releases the
        // result is true without looking at the adapter.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ? hasBluetoothAdapter()
            : true;
    }

    @Override
    public boolean isLocationEnabled(Activity activity, GLSurfaceView surfaceView)
    {
        return getLocationManager(activity, surfaceView) != null
                && getLocationManager(activity, surfaceView).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean hasBluetoothAdapter()
    {
        return getBluetoothAdapter() != null;
    }

    @Override
    public boolean isBluetoothEnabled()
    {
        return hasBluetoothAdapter() && getBluetoothAdapter().isEnabled();
    }

    @Override
    public boolean hasWifiPermission(Activity activity)
    {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasWifiManager(Activity activity, GLSurfaceView surfaceView)
    {
        return getWifiManager(activity, surfaceView) != null;
    }

    @Override
    public boolean isWifiEnabled2(Activity activity, GLSurfaceView surfaceView)
    {
        return hasWifiManager(activity, surfaceView)
                && getWifiManager(activity, surfaceView).isWifiEnabled();
    }

    @Override
    public void onStart(Activity activity)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission state is read again from the stored activity, not from grantResults; native
        // error callbacks are queued so they run on the surface view's GL thread.
        switch (requestCode)
        {
        case sensorRequestCode:
            break;
        case locationRequestCode:
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Finishes the registration that getLocationManager skipped, relying on that
                // getter having already created locationManager.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationIntervalMillis, locationMinDistance, locationListener);
            }
            else
            {
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onAibeaconError("location unauthorized");
                    }
                });
            }
            break;
        case bluetoothRequestCode:
            {
                // This result is judged by fine location: if it is granted, only a disabled
                // adapter is reported; if not, the same location error as above is sent.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (!isBluetoothEnabled()) {
                        surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                onAibeaconError("bluetooth disabled");
                            }
                        });
                    }
                }
                else
                {
                    surfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            onAibeaconError("location unauthorized");
                        }
                    });
                }
            }
            break;
        case wifiRequestCode:
            break;
        default:
            break;
        }
    }

    @Override
    public void sendAnalytics(Activity activity, GLSurfaceView surfaceView, String index, String event, String param)
    {

    }

    @Override
    public void onDestroy(Activity activity, GLSurfaceView surfaceView)
    {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onMessage(Activity activity, String data)
    {

    }

    private final int sensorRequestCode = 2001;

    /**
     * Native callbacks, reached via queueEvent for errors and from the location listener for
     * provider changes.
     */
    public native void onAibeaconError(String error);
    public native void onLocationEnabledChanged(boolean isLocationEnabled);
}
