/*
 * Main-looper Handler that forwards each message to a weakly held Handler.Callback. Once the
 * callback has been collected, messages are dropped silently, so the owner must keep its own
 * strong reference for as long as it wants them.
 */
package com.galvono.znzk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its callback weakly, so a pending message does not keep a
 * closed screen alive.
 */
public class WeakRefHandler extends Handler {
    private final WeakReference<Handler.Callback> callback;

    public WeakRefHandler(Handler.Callback callback) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread posts the
        // message.
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
