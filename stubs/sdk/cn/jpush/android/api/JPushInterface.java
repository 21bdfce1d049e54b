/*
 * Stand-in for the JPush SDK (not served): only the call the app makes. It keeps the notification
 * opens that JPush would report to its server, as "msgId/pushSDK".
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JPushInterface {
    public static final List<String> reportedOpens = new CopyOnWriteArrayList<>();

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.i("JPushInterface", "notification opened: " + msgId + " via " + whichPushSDK);
        reportedOpens.add(msgId + "/" + whichPushSDK);
    }
}
