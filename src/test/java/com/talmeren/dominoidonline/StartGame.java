/*
 * Launches GameApp once through its lifecycle, with Robolectric's log copied to standard output,
 * then prints the app name and the context that GameApp reports.
 */
package com.talmeren.dominoidonline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches GameApp under Robolectric with the log on the console. The README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // Set before setup, so that logs written while the activity is created and resumed reach
        // the console.
        ShadowLog.stream = System.out;
        GameApp game = Robolectric.buildActivity(GameApp.class).setup().get();
        System.out.println(game.getString(R.string.app_name) + " is running: " + GameApp.getContext());
    }
}
