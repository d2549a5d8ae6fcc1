/*
 * Shares one stub server for the whole JVM. It is started on a free port, with its base URL
 * published as a system property, and reset at every server() call. It also listens to the app's
 * shared Volley queue and keeps the set of requests queued but not yet finished. The await helpers
 * poll the main looper with short real sleeps, so replies arriving on Volley's threads get
 * delivered; each gives up after about fifteen seconds. A second plain HTTP server gives fixed
 * replies at numbered paths.
 */
package com.torvonex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torvonex.app.util.AppController;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import backend.StubServer;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stub server for the tests: started once on a free port, the app pointed at it. */
public class StubBackend {
    /**
     * Created on first use and never stopped, so every later test reuses it.
     */
    private static StubServer server;
    private static HttpServer odd;
    /**
     * Numbers the reply paths, so each replying() call gets its own path.
     */
    private static int oddReplies;
    /**
     * A concurrent set, since the listener may run on Volley's threads while the test thread reads
     * it.
     */
    private static final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();

    public interface Condition {
        boolean holds();
    }

    /** The server, reset to its seed state; the app's calls are counted from here on (see awaitReplies). */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            // Port 0 asks the system for a free port, and baseUrl reports the one chosen.
            server = new StubServer(0);
            System.setProperty("torvonex.api.base", server.baseUrl());
        }
        server.reset();
        // The calls earlier tests left in flight are cancelled before each test (ShadowRequestQueue).
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Clearing before listening means requests left by earlier tests are never waited on.
        inFlight.clear();
        // Only AppController's queue is tracked; requests a screen sends through a queue of its
        // own are not counted by awaitReplies.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.remove(request);
            }
        });
        return server;
    }

    /** Runs the main looper until every call the app has made through its queue has had its reply. */
    public static void awaitReplies() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ends after three polls in a row with nothing in flight, or after 600 rounds of about 50
        // ms, which is roughly 30 seconds. If the set is already empty, it returns after three
        // rounds.
        for (int quiet = 0, i = 0; quiet < 3 && i < 600; i++) {
            // Moving the clock on lets layout passes run, and with them the callbacks they fire.
            looper.idleFor(25, TimeUnit.MILLISECONDS);
            // Any request still in flight resets the count, so a request queued between polls
            // restarts the wait.
            quiet = inFlight.isEmpty() ? quiet + 1 : 0;
            Thread.sleep(25);
        }
        assertTrue("timed out waiting for the app's replies", inFlight.isEmpty());
    }

    /**
     * A base URL on this machine whose every call gets this status code and body: a test points one
     * of ApiEndpoints' URLs at it (and back afterwards) for a reply the stub server never gives.
     */
    public static synchronized String replying(final int code, final String body) throws IOException {
        if (odd == null) {
            odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            odd.start();
        }
        // The first call serves at /reply1/ and the second at /reply2/. Contexts are never
        // removed, so earlier URLs keep answering.
        String path = "/reply" + (++oddReplies) + "/";
        odd.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the exact UTF-8 byte count. An empty body gives 0, which HttpServer
            // treats as a chunked reply, and closing the stream ends it with no bytes.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + odd.getAddress().getPort() + path;
    }

    /** The server as the test has left it. */
    public static StubServer running() {
        return server;
    }

    /** Runs the main looper until the condition holds, as replies from the server arrive. */
    public static void await(Condition condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The condition is checked before each sleep, so one that already holds returns at once.
        // The limit is 600 rounds of 25 ms, about fifteen seconds.
        for (int i = 0; i < 600 && !condition.holds(); i++) {
            Thread.sleep(25);
            looper.idle();
        }
        // Checking once more lets a condition that turned true on the last idle pass.
        assertTrue("timed out waiting for the app", condition.holds());
    }

    /** Waits for a loaded picture to be shown: Picasso hands results over after 200 ms of the clock. */
    public static void awaitImage(ImageView view) throws InterruptedException {
        await(() -> {
            // Each poll moves the clock 50 ms, so the 200 ms hand-over is reached after four
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** Waits for the activity to start another screen, checks which one and returns its intent. */
    public static Intent awaitStarted(final Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        // peek leaves the intent in place; the get below pops it, so a later call on the same
        // activity waits for the next start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
