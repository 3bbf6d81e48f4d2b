package com.renviren.samirdadablog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the app's AsyncTasks, and the stub server's request log. */
final class Wait {
    private Wait() {
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> requests() {
        return (List<String>) System.getProperties().get("stub.requests");
    }
}
