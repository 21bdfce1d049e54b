/*
 * Polls a condition while moving the paused main looper forward.
 */
package com.galvono.znzk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Waits {
    /**
     * Runs the main looper, 100 ms of its clock a turn, while the app's threads work, until done
     * holds.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit is wall-clock time; idleFor only moves the looper's own clock, so the 10
        // ms sleep gives background threads real time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
