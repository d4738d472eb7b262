package com.Valrerel.Carry_O;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_O.controller.UserController;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.FreightServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one server stand-in for the whole run (the app's HTTP client is pointed at it
 * through the carry_o.server setting), waiting for answers, and logging a driver in as the app does.
 */
public final class TestSupport {

    /**
     * Lives for the whole JVM run and is never stopped here; null until server() first runs.
     */
    private static FreightServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so two first calls cannot start two servers; an IOException from start becomes
     * an IllegalStateException.
     */
    public static synchronized FreightServer server() {
        if (server == null) {
            try {
                server = FreightServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("carry_o.server", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; the clients answer from OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline, polled about every 10 ms; the condition is checked before each
        // idle, so one already true returns after a single final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever the message that made the condition true posted in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler on the main looper that keeps the last message's what and obj. */
    public static class Result extends Handler {
        /**
         * Integer rather than int so null means no message yet, which Result.await waits on; a
         * later message overwrites an earlier one.
         */
        public volatile Integer what;
        public volatile Object obj;

        public Result() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            what = msg.what;
            obj = msg.obj;
        }

        /** Waits for the answer and returns its code. */
        public int await() {
            TestSupport.await(() -> what != null);
            return what;
        }
    }

    /** Logs this phone in through UserController with the SMS code the stand-in handed out. */
    public static void login(String phone) {
        server();
        UserController controller = UserController.getInstance();
        Result sms = new Result();
        controller.sendSms(phone, sms);
        sms.await();
        Result login = new Result();
        controller.login(phone, server.lastSmsCode(phone), login);
        // Only a reply code of 0 counts as success; the message's obj goes into the error text.
        if (login.await() != 0) {
            throw new AssertionError("login failed: " + login.obj);
        }
    }

    /**
     * Releases a waybill as the stand-in's demo shipper, as a shipper's app would; returns its id.
     * A shipper's app always sends a cargo type: 1 unless the fields name one.
     */
    public static int releaseAsShipper(Map<String, String> fields) {
        // With fields {weight=5} the list becomes type, 1, weight, 5; with a type in fields no
        // default is added, and the pairs follow the map's iteration order.
        List<Object> kv = new ArrayList<>(fields.containsKey("type") ? List.of() : List.of("type", "1"));
        fields.forEach((k, v) -> kv.addAll(List.of(k, v)));
        return asShipper("release", kv.toArray()).getJSONObject("data").getIntValue("id");
    }

    /** A waybill call (release, selectdriver, cancel, finish) as the stand-in's demo shipper; its JSON answer. */
    public static JSONObject asShipper(String path, Object... kv) {
        List<Object> all = new ArrayList<>(List.of("ticket", server().shipperTicket()));
        all.addAll(Arrays.asList(kv));
        return post("/api/waybill/" + path, all.toArray());
    }

    /** Posts the form (name, value, ...) straight to the stand-in, as another device would; its JSON answer. */
    public static JSONObject post(String path, Object... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // kv must alternate String names and values; values pass through String.valueOf, so null
        // is sent as the text null, and an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], String.valueOf(kv[i + 1]));
        }
        Request request = new Request.Builder().url(server().baseUrl() + path).post(form.build()).build();
        // A new OkHttpClient per call; the HTTP status is not looked at, and the body is parsed as
        // JSON whatever it holds.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes a client call with a fresh Result and waits for its answer. */
    public static Result call(Consumer<Result> request) {
        server();
        Result r = new Result();
        request.accept(r);
        r.await();
        return r;
    }

    /** Logs this phone in and has its verification (a vehicle of type 1 included) passed; returns its id. */
    public static int verifiedDriver(String phone) {
        login(phone);
        // Writes a three-byte file into the app cache for submitVerifyFull to upload as the
        // picture.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idpic.jpg");
        try {
            Files.write(pic.toPath(), new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        UserController c = UserController.getInstance();
        call(r -> c.submitVerifyFull("测试司机", "110101199001011234", pic, "鄂A12345", 1, 2, 10, null, null, r));
        // The submit's own answer is not inspected; the user info refreshed by queryMyselfInfo
        // decides, and only verify state 3 is accepted.
        call(c::queryMyselfInfo);
        if (c.getUserInfo().getVerifyState() != 3) {
            throw new AssertionError("not verified: " + c.getUserInfo().getVerifyState());
        }
        return c.getUserInfo().getId();
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs body with the app pointed at this base URL instead of the stand-in. */
    public static void withServer(String baseUrl, Body body) throws Exception {
        server();
        System.setProperty("carry_o.server", baseUrl);
        try {
            body.run();
        } finally {
            System.setProperty("carry_o.server", server.baseUrl());
        }
    }

    /** Runs body with the app pointed at a port nothing listens on. */
    public static void withoutServer(Body body) throws Exception {
        withServer("http://127.0.0.1:1", body);
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another never
        // satisfies the wait, which then times out after ten seconds.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView; the Activity form below
        // searches the whole decor view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
