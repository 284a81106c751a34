package com.briratro.reveal.driver.util;

import android.app.ActivityManager;
import android.content.Context;

import com.briratro.reveal.driver.util.cache.AsyncTask;

import java.util.List;

/**
 * Answers whether one of this app's processes is in the foreground, from the importance the
 * ActivityManager reports for the running processes. DriverApp.isInForeground runs it with the
 * application context and waits on get().
 */
public class ForegroundCheckAsyncTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        final Context context = params[0].getApplicationContext() != null ? params[0].getApplicationContext() : params[0];
        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A process of this app counts, whether it is the main one or a ":"-suffixed one.
            boolean ownProcess = appProcess.processName != null
                    && (appProcess.processName.equals(packageName) || appProcess.processName.startsWith(packageName + ":"));
            if (ownProcess && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
