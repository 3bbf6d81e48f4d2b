package com.renviren.samirdadablog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the app's AsyncTasks, the stub server's request log, a stored login. */
final class Support {
    private Support() {
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Requests the stub server received, as "GET host/path?query". */
    @SuppressWarnings("unchecked")
    static List<String> requests() {
        return (List<String>) System.getProperties().get("stub.requests");
    }

    static boolean requested(String part) {
        synchronized (requests()) {
            return requests().stream().anyMatch(r -> r.contains(part));
        }
    }

    /** Online, the server reachable and its request log empty: the state each test starts in. */
    static void reset() {
        Home.appOnline = true;
        offline(false);
        System.clearProperty("stub.newest");
        requests().clear();
    }

    /** Blog hosts refuse connections while offline is true. */
    static void offline(boolean offline) {
        System.setProperty("stub.offline", String.valueOf(offline));
    }

    /** A login as the app would have stored it (nothing in the app logs in). */
    static void storeLogin(Context context, String displayName) {
        new BlogDataBase(context).getWritableDatabase().execSQL("insert into user_login values (?, ?, ?, ?)",
                new Object[]{"reader", "secret", "reader|cookie", displayName});
    }
}
