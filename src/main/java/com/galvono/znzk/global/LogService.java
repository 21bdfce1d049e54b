/*
 * Ties the log file to the service's lifetime. Creation points LogUtil at log.txt in append mode,
 * so lines from earlier runs remain; destruction closes the file. onBind returns null, so the
 * service can only be started.
 */
package com.galvono.znzk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvono.znzk.util.LogUtil;

import java.io.File;

/**
 * While it runs, LogUtil's lines are also kept in log.txt in the app's files folder.
 */
public class LogService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.setLogFile(new File(getFilesDir(), "log.txt"));
    }

    @Override
    public void onDestroy() {
        // The file is closed before super, so lines logged after this go only to logcat.
        LogUtil.setLogFile(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
