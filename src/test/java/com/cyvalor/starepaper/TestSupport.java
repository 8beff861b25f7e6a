package com.cyvalor.starepaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.store.StoreScreens;
import com.evernote.android.job.JobManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waits for the app's network answers and changes the stand-in server's data for a test. */
public final class TestSupport {
    private static final String ADMIN = "https://newsstand.example/stub/";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's requests run on their threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** The body of a page or file the stand-in server answers for url. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** One data file of the running stand-in server, as it stands now. */
    public static String serverData(String name) {
        return fetch(ADMIN + "data/" + name);
    }

    /** Replaces one data file of the running stand-in server until the next reset. */
    public static void putServerData(String name, String json) throws IOException {
        send("PUT", ADMIN + "data/" + name, json);
    }

    /**
     * Puts the stand-in server's data back, and lets go of the app's singletons that hold this
     * test's application (Glide, LocalBroadcastManager with the screens' receivers, the open tables, android-job's manager).
     */
    public static void resetServer() throws IOException {
        settle();
        Glide.tearDown();
        StoreScreens.forgetOpenDatabases();
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // made again by the next test's App, for its application
            instance = JobManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        send("POST", ADMIN + "reset", "");
    }

    /**
     * Runs the app's late answers (network callbacks the screens posted to the main thread) within
     * this test: run later, they would reach the next test's start before its application exists.
     * Returns once the main thread has had nothing to do for about 300 ms.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 5_000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void send(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + url + " -> " + connection.getResponseCode());
        }
        connection.disconnect();
    }
}
