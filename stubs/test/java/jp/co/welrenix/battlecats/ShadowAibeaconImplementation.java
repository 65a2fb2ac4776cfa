/*
 * Stand-in for the native engine, which is not rebuilt here: a Robolectric shadow (registered in
 * robolectric.properties) that receives AibeaconImplementation's two native methods, logs them and
 * keeps what they were handed.
 */
package jp.co.welrenix.battlecats;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(AibeaconImplementation.class)
public class ShadowAibeaconImplementation {
    public static final List<String> errors = new CopyOnWriteArrayList<>();
    public static final List<Boolean> locationEnabledChanges = new CopyOnWriteArrayList<>();

    @Implementation
    protected void onAibeaconError(String error) {
        Log.i("native", "onAibeaconError(" + error + ")");
        errors.add(error);
    }

    @Implementation
    protected void onLocationEnabledChanged(boolean isLocationEnabled) {
        Log.i("native", "onLocationEnabledChanged(" + isLocationEnabled + ")");
        locationEnabledChanges.add(isLocationEnabled);
    }
}
