/*
 * Base for the game's Robolectric tests. Before each test it builds GameApp through its lifecycle
 * and keeps the controller and the activity. Its helpers read logged messages by tag, advance the
 * main looper's fake clock, and poll for work done off the main thread. Tests read Lua traffic
 * through lua(), which turns the bridge's log lines into plain strings. They call idle or await
 * before asserting, so that runnables posted to the main looper, including those sent through
 * runOnGLThread, have run.
 */
package com.talmeren.dominoidonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches GameApp before each test, and reads what the game's Lua script receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningGame {
    protected ActivityController<GameApp> controller;
    protected GameApp game;

    @Before
    public void launch() {
        // setup() runs create, start, postCreate, resume and visible, so each test begins with a
        // resumed activity whose window is shown.
        controller = Robolectric.buildActivity(GameApp.class).setup();
        game = controller.get();
    }

    /** The Lua calls so far, as "call ID VALUE" and "release ID". */
    protected static List<String> lua() {
        // Robolectric clears ShadowLog between tests, so index 0 is always the first Lua call of
        // the current test.
        return logs("Cocos2dxLuaJavaBridge");
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Entries come back in the order they were logged, so the list is chronological.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper's tasks that are due within ms. */
    protected static void idle(long ms) {
        // Moves the looper's fake clock forward by ms and runs every task due by then; idle(0)
        // runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits, running the main looper, until work on another thread makes done true. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Each try sleeps 20 ms of real time to let the other thread progress, then runs 100 ms of
        // looper time so its posted callbacks run. After 500 tries, about 10 seconds of real time,
        // the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) {
                // The failure message shows the Lua calls seen so far.
                fail("timed out; Lua got " + lua());
            }
            Thread.sleep(20);
            idle(100);
        }
    }
}
