/*
 * Records each Volley queue as it starts by replacing start() on every RequestQueue, then runs the
 * real start. A plugin that runs as each test sets up cancels every request on the recorded
 * queues, stops them and empties the list.
 */
package com.torvonex.app;

import com.android.volley.RequestQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Keeps every Volley queue the app starts (AppController's and the ones screens make for themselves),
 * so that before the next test each call still in flight is cancelled: Volley drops a cancelled call's
 * reply when it arrives, which would otherwise reach the next test's main looper and screens that are
 * gone. Set for every test in robolectric.properties.
 */
@Implements(value = RequestQueue.class, isInAndroidSdk = false)
public class ShadowRequestQueue {
    /**
     * The list is static, so it outlives each test's objects and reaches the plugin at the next
     * test's setup.
     */
    private static final List<RequestQueue> started = new ArrayList<>();

    @RealObject
    private RequestQueue queue;

    @Implementation
    protected void start() {
        started.add(queue);
        // Recording and then delegating keeps the real dispatchers. Without the reflector call,
        // this shadow would replace start entirely and no request would be sent.
        reflector(RealQueue.class, queue).start();
    }

    @ForType(RequestQueue.class)
    interface RealQueue {
        @Direct
        void start();
    }

    /** Run by Robolectric on the main thread as each test starts (listed in META-INF/services). */
    public static class CancelEarlierCalls implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            for (RequestQueue queue : started) {
                // A predicate that accepts every request cancels all of them whatever their tags.
                // Stopping then ends the queue's dispatchers.
                queue.cancelAll(request -> true);
                queue.stop();
            }
            started.clear();
        }
    }
}
