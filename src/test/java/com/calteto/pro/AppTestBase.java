package com.calteto.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import com.calteto.pro.ads.AdsSetting;
import com.calteto.pro.utils.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test on the host with the YouTube stand-in and a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The activities and services that the test started, latest first. */
    protected final Deque<AutoCloseable> started = new ArrayDeque<AutoCloseable>();

    @Before
    public void startHost() throws Exception {
        Host.start();
        // The app keeps one database and one ad config per process; each test gets its own, so
        // a thread left from an earlier test can't change what this one waits for.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdsSetting.class, "instance", null);
        // Robolectric moves the clock by this much for every frame that it draws, and a repeating
        // animation such as a loading spinner draws frames for as long as it shows. At 15 ms a
        // frame, under load, that ran the clock a whole track ahead inside one idle; the tests
        // move the clock themselves.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    /**
     * Ends what the test started, as the host would: its activities and services are destroyed,
     * latest first, and the app's threads are waited for while the main looper runs, so that no
     * callback of this test runs in the next one.
     */
    @After
    public void finishWhatTheTestStarted() throws Exception {
        while (!started.isEmpty()) {
            // launch pushes, so pop closes the latest first.
            started.pop().close();
        }
        waitForTheAppsThreads();
    }

    /** Waits until no thread of the app runs and the main looper has nothing left to do. */
    protected static void waitForTheAppsThreads() throws InterruptedException {
        // Both must hold at once: a finishing thread may post to the main looper, and a looper
        // task may start a new thread.
        Host.waitFor("the app's threads to end", () -> !appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Builds the activity and brings it to the screen; it is destroyed when the test ends. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.push(controller);
        return controller;
    }

    /** Whether a thread other than the main one runs the app's code, or is about to. */
    private static boolean appThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test's own thread and daemon threads never count.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().isDaemon()) {
                continue;
            }
            // A stack of only Thread frames, or none at all, is a thread that has started but not
            // yet reached its run code, so it counts as running.
            boolean starting = true;
            for (StackTraceElement frame : thread.getValue()) {
                // A frame of the app's package anywhere in the stack counts, not just the top one.
                if (frame.getClassName().startsWith("com.calteto.pro.")) {
                    return true;
                }
                starting &= frame.getClassName().equals(Thread.class.getName());
            }
            if (starting) {
                return true;
            }
        }
        return false;
    }

    /** What the list view reports when the user flings to its last row. */
    protected static void scrollToEnd(AbsListView list, AbsListView.OnScrollListener listener) {
        int count = list.getCount();
        // The last visible row is the last item: with 40 rows, 10 rows are visible from row 30.
        // This assumes at least 10 rows.
        listener.onScroll(list, count - 10, 10, count);
        // The idle state follows the scroll as it does at the end of a real fling.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
