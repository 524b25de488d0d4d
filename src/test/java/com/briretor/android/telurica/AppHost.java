/*
 * JUnit rule around each test. before() makes Robolectric's paused AsyncTasks run on one shared
 * daemon thread, starts UsgsServer on the catalogue file and writes its base into the usgs_url
 * setting that getUsgsUrl reads. after() stops the server.
 */
package com.briretor.android.telurica;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The host's part around the app, for the tests and Start: the USGS stand-in with the shipped
// catalogue behind the usgs_url setting, and the app's AsyncTasks on one background thread.
public final class AppHost extends ExternalResource {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AsyncTask");
        // Daemon, so this static thread never keeps the JVM alive after the tests.
        thread.setDaemon(true);
        return thread;
    });

    private UsgsServer server;

    @Override
    protected void before() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        server = UsgsServer.start(Paths.get("stubs/usgs/all_day.geojson"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("usgs_url", server.getBase()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    String getBase() {
        return server.getBase();
    }

    // Runs what the main thread has to do and waits for the background tasks it starts.
    static void finishTasks() throws Exception {
        // Each round idles the main looper, then waits on an empty task. On this single thread
        // that task runs only after every earlier one, so chains of up to three hops between the
        // threads finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BACKGROUND.submit(() -> { }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
