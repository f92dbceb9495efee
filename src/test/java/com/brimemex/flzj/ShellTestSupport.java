/*
 * Helpers shared by the Robolectric tests. start grants permissions, resets GameManager's static
 * status and runs the launcher activity through create, start and resume. The other helpers fire
 * surface callbacks, poll the main looper until a condition holds, read logs by tag, and serve
 * update files over HTTP on localhost.
 */
package com.brimemex.flzj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import shell.gamelib.GameManager;
import shell.jni.Java2C;

/** Launches the shell as the program does and waits on its threads. */
public final class ShellTestSupport {
    /** The port of the update_url setting. */
    public static final int UPDATE_PORT = 8765;

    private ShellTestSupport() {
    }

    public static MainActivity launch(String... permissions) {
        return start(permissions).get();
    }

    /** Starts the launcher activity with these permissions granted; the game is not playing yet. */
    public static ActivityController<MainActivity> start(String... permissions) {
        // INTERNET is granted on every start so the update check can connect; the caller chooses
        // the storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // GameManager keeps its status in a static field outside any activity, so it is reset to
        // LOADING by reflection before each start.
        setStatic(GameManager.class, "STATUS", GameManager.GameStatus.LOADING);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stands in for the device creating a SurfaceView's surface. */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback registered with the fake holder, which starts
        // whatever waits on the surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Runs the main looper until the condition holds; worker and GL threads run on their own. */
    public static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 10 s; each round idles the main looper, checks, then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more at the deadline, so a condition that became true just then still
        // passes; otherwise it fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The calls that reached the native engine's stand-in. */
    public static List<String> nativeCalls() {
        return logs(Java2C.TAG);
    }

    public static boolean adjustQueued(String eventToken) {
        // Matches Adjust log lines that report "Added package" and contain the event token, such
        // as lob4mw.
        return ShadowLog.getLogsForTag("Adjust").stream()
                .anyMatch(item -> item.type >= Log.VERBOSE && item.msg.contains("Added package") && item.msg.contains(eventToken));
    }

    /** Serves these files on the update_url port, as the update-server stand-in does. */
    public static HttpServer serveUpdate(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", UPDATE_PORT), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so /version looks up "version"; an unknown name gets a 404,
            // and -1 means no body is sent.
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
