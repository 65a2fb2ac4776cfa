/*
 * Fills the GooglePlayBridge contract with no behaviour: setup, sign-in, sign-out, result handling
 * and destroy are all empty, and isSignedIn returns false, so callers always see a signed-out
 * player.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public class GooglePlayImplementation implements GooglePlayBridge {
    private final int signInRequestCode = 4001;
    private final int saveRequestCode = 4002;

    public GooglePlayImplementation()
    {

    }

    @Override
    public void setup(Activity activity, GLSurfaceView surfaceView, boolean isDebug)
    {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
    @Override
    public boolean isSignedIn(Activity activity)
    {
        return false;
    }

    @Override
    public void signIn(Activity activity, String filePath)
    {

    }

    @Override
    public void signOut(Activity activity)
    {

    }
    @Override
    public void onDestroy(Activity activity)
    {

    }

}
