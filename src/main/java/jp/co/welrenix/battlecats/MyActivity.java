/*
 * The app's start: shows the engine's GL surface, keeps the readiness and Google Play bridges and
 * hands them the activity's life-cycle and result calls, runs MyWorker once, and builds the
 * pending intents that the notification alarms fire.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class MyActivity extends Activity {
    static {
        System.loadLibrary("native-lib");
    }

    private GLSurfaceView surfaceView;
    private AibeaconBridge aibeacon;
    private GooglePlayBridge googlePlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new GLSurfaceView(this);
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(new NativeRenderer());
        setContentView(surfaceView);

        aibeacon = new AibeaconImplementation();
        googlePlay = new GooglePlayImplementation();
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        googlePlay.setup(this, surfaceView, isDebug);

        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(MyWorker.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        aibeacon.onStart(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        aibeacon.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googlePlay.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        aibeacon.onDestroy(this, surfaceView);
        googlePlay.onDestroy(this);
        super.onDestroy();
    }

    public AibeaconBridge getAibeacon() {
        return aibeacon;
    }

    public GooglePlayBridge getGooglePlay() {
        return googlePlay;
    }

    public GLSurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * A broadcast to ReceiverNotification for one notification, one per type; with noCreate set
     * only an existing one is returned (null when there is none).
     */
    public static PendingIntent createIntent(Context context, String channel, String title, String text, String type, long time, boolean noCreate) {
        Intent intent = new Intent(context, ReceiverNotification.class)
                .putExtra("channel", channel)
                .putExtra("title", title)
                .putExtra("text", text)
                .putExtra("type", type)
                .putExtra("time", time);
        int flags = PendingIntent.FLAG_IMMUTABLE
                | (noCreate ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_UPDATE_CURRENT);
        return PendingIntent.getBroadcast(context, type.hashCode(), intent, flags);
    }
}
