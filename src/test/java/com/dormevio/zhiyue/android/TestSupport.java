package com.dormevio.zhiyue.android;

import com.dormevio.zhiyue.apiserver.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the API server stand-in on the api_base_url port, and waiting on tasks. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the API server stand-in (once per test run) on the port of api_base_url. */
    public static ApiServer server() throws Exception {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        return ApiServer.ensureStarted(uri.getPort());
    }

    public static ZhiyueApplication app() {
        return (ZhiyueApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
