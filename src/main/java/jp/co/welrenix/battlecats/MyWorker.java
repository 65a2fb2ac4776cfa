/*
 * Background WorkManager job that writes one debug log line and then returns Result.success(), without
 * reading its context or input parameters.
 */
package jp.co.welrenix.battlecats;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    @Override
    public @NonNull Result doWork() {
        Log.d("MyWorker", "Performing long running task in scheduled job");
        return Result.success();
    }

    public MyWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }
}
