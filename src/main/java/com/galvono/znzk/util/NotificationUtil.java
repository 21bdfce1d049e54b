/*
 * Registers the high-importance notification channel with id alarm. Channels only exist from
 * Android O on, so on older versions this does nothing, and creating the same id again does not
 * add a second channel.
 */
package com.galvono.znzk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galvono.znzk.R;

public class NotificationUtil {
    private static final String CHANNEL_ID = "alarm";

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
