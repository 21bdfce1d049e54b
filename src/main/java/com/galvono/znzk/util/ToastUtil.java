/*
 * Shows short or long toasts through the context in MainApplication.app, so callers need no
 * Context of their own.
 */
package com.galvono.znzk.util;

import android.widget.Toast;

import com.galvono.znzk.application.MainApplication;

public class ToastUtil {
    public static void shortMessage(String msg) {
        Toast.makeText(MainApplication.app, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longMessage(String msg) {
        Toast.makeText(MainApplication.app, msg, Toast.LENGTH_LONG).show();
    }
}
