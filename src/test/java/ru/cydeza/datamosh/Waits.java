package ru.cydeza.datamosh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what the app does off it (threads, the network) is done. */
class Waits {
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 30 s cap, so a condition that is never met fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets other threads post to the main looper between idles.
            Thread.sleep(20);
        }
    }
}
