package com.Valrerel.Carry_O;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Valrerel.Carry_O.controller.UserController;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

    private static FreightServer server;

    private TestSupport() {
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler on the main looper that keeps the last message's what and obj. */
    public static class Result extends Handler {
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
        if (login.await() != 0) {
            throw new AssertionError("login failed: " + login.obj);
        }
    }

    /**
     * Releases a waybill as the stand-in's demo shipper, as a shipper's app would; returns its JSON answer.
     * A shipper's app always sends a cargo type: 1 unless the fields name one.
     */
    public static String releaseAsShipper(Map<String, String> fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("ticket", server().shipperTicket());
        if (!fields.containsKey("type")) {
            form.add("type", "1");
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(server.baseUrl() + "/api/waybill/release")
                .header("Cookie", "ticket=" + server.shipperTicket()).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
