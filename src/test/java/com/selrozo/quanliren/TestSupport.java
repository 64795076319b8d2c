package com.selrozo.quanliren;

import android.os.Looper;

import com.selrozo.quanliren.util.Util;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend server of stubs/ in-process, and waiting for async-http answers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static backend.Server startServer() throws java.io.IOException {
        return backend.Server.start(Integer.parseInt(Util.getPropertiesValue("port")),
                Integer.parseInt(Util.getPropertiesValue("socket")));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (async-http answers arrive through it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
