/*
 * What the app asks of its location, Bluetooth and Wi-Fi readiness reporter.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * MyActivity builds one AibeaconImplementation behind this interface in onCreate. It forwards
 * onStart, every permission result and onDestroy to it, and exposes it through getAibeacon.
 */
public interface AibeaconBridge {
    boolean hasLocationPermission(Activity activity);
    boolean isBluetoothReady();
    boolean isLocationEnabled(Activity activity, GLSurfaceView surfaceView);
    boolean hasBluetoothAdapter();
    boolean isBluetoothEnabled();
    boolean hasWifiPermission(Activity activity);
    boolean hasWifiManager(Activity activity, GLSurfaceView surfaceView);
    boolean isWifiEnabled2(Activity activity, GLSurfaceView surfaceView);
    void onStart(Activity activity);
    /**
     * MyActivity passes every permission result here after its own super call, whatever the
     * request code, so the implementation sees the results of requests made for any purpose.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void sendAnalytics(Activity activity, GLSurfaceView surfaceView, String index, String event, String param);
    void onDestroy(Activity activity, GLSurfaceView surfaceView);
    void onMessage(Activity activity, String data);
}
