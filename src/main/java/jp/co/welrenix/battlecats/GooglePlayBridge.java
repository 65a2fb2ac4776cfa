/*
 * What the app asks of its Google Play games service.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * MyActivity calls setup in onCreate, with isDebug true only when the app is debuggable, then
 * forwards every activity result and its onDestroy here.
 */
public interface GooglePlayBridge {
    void setup(Activity activity, GLSurfaceView surfaceView, boolean isDebug);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean isSignedIn(Activity activity);
    void signIn(Activity activity, String filePath);
    void signOut(Activity activity);
    void onDestroy(Activity activity);
}
