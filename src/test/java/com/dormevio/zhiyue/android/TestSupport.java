package com.dormevio.zhiyue.android;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.apiserver.ApiServer;
import com.dormevio.zhiyue.apiserver.MemberEndpoints;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
        // The port comes from the app's own api_base_url, so the app's API calls reach this server
        // unchanged.
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        return ApiServer.ensureStarted(uri.getPort());
    }

    /**
     * Signs a new user in through the app's own member calls (SMS code, then create with a phone
     * not used before) and returns the app's signed-in user.
     */
    public static User signIn() throws Exception {
        String phone = newPhone();
        ZhiyueModel model = app().getZhiyueModel();
        // Must come first: memberCreate needs the code that lastSms reads back from the server.
        model.memberSendSms(0, phone, "", "");
        // The phone has 11 digits, so substring(7) is the last four. For example, 13800000042
        // gives the name 用户0042.
        AppStartup startup = model.memberCreate(phone, "用户" + phone.substring(7), "secret1",
                MemberEndpoints.lastSms(phone), "", app().isNav(), app().isFixNav());
        // A non-zero result means the server refused, and its message becomes the failure text.
        if (startup.getResult() != 0) {
            throw new AssertionError(startup.getMessage());
        }
        return model.getUser();
    }

    /** A phone number no account has yet. */
    public static String newPhone() throws Exception {
        // The id must be numeric. %08d pads it to eight digits, so id 42 gives 13800000042.
        return String.format("138%08d", Long.parseLong(server().getState().newId()));
    }

    /** Makes the server leave field out of its answers at path; returns the real endpoint, to put back. */
    public static ApiServer.Endpoint answerWithout(String path, String field) throws Exception {
        ApiServer.Endpoint real = server().endpoint(path);
        // Wraps the real endpoint, so every other field stays as the server sends it. The cast
        // needs the answer to be a JSON object.
        server().on(path, request -> {
            ObjectNode answer = (ObjectNode) real.handle(request);
            answer.remove(field);
            return answer;
        });
        return real;
    }

    public static ZhiyueApplication app() {
        return (ZhiyueApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds, checking about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers results posted to the main thread before the condition is
            // checked.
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
