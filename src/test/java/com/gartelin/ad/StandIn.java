package com.gartelin.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gartelin.ad.utils.AdGlobalConfig;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the stand-in ad server from stubs/ for the tests, and waits on the main looper. */
public final class StandIn {
    private static String url;
    private static final List<String> lines = new ArrayList<>();

    /** Starts the stand-in once, points the SDK at it and answers its address. */
    public static synchronized String start() throws Exception {
        if (url == null) {
            final Process process = new ProcessBuilder("python3", "stubs/adserver.py", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String first = out.readLine();
            url = "http://127.0.0.1:" + first.substring(first.lastIndexOf(' ') + 1) + "/";
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
        AdGlobalConfig.adServerUrl = url;
        return url;
    }

    /** Lines the stand-in printed that start with prefix. */
    public static List<String> hits(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** An activity on screen; Robolectric's window manager never tells its window that the app is visible, so this does. */
    public static Activity visibleActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    /** Idles the main looper until done answers true, for at most ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
