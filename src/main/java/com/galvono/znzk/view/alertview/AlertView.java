/*
 * Builds a platform AlertDialog from a title, a message, an optional cancel label and extra button
 * labels, and reports every tap through one listener. Destructive labels are joined ahead of the
 * other labels, and only the first two are used: index 0 goes on the positive button and index 1
 * on the neutral button. Cancel sits on the negative button and reports -1.
 */
package com.galvono.znzk.view.alertview;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog with a cancel button (reported as -1) and up to two more buttons, the destructive ones
 * first (reported by their index).
 */
public class AlertView {
    public enum Style {
        Alert
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        List<String> buttons = new ArrayList<>();
        // E.g. destructive {Delete} and others {Keep, More} give Delete as 0 and Keep as 1, and
        // More is never shown.
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        if (others != null) buttons.addAll(Arrays.asList(others));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (cancel != null) {
            // The listener receives this AlertView, not the platform dialog, as its first
            // argument.
            builder.setNegativeButton(cancel, (d, which) -> onItemClickListener.onItemClick(this, -1));
        }
        if (buttons.size() > 0) {
            builder.setPositiveButton(buttons.get(0), (d, which) -> onItemClickListener.onItemClick(this, 0));
        }
        if (buttons.size() > 1) {
            builder.setNeutralButton(buttons.get(1), (d, which) -> onItemClickListener.onItemClick(this, 1));
        }
        dialog = builder.create();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }
}
