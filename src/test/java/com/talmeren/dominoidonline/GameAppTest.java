/*
 * Tests of the running game activity as the app starts it. They cover plugin registration and the
 * one-time shortcut, the AppsFlyer event mapping, voice recording and playback, battery updates
 * and the Facebook page link. Each test checks side effects that Robolectric records, such as
 * broadcasts, started activities and permission requests. These are checked together with log
 * lines and with the Lua calls and releases that lua() lists.
 */
package com.talmeren.dominoidonline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Looper;

import com.talmeren.lib.appsflyer.AppsflyerBridge;
import com.talmeren.lib.bluepay.BluePayPlugin;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.PluginManager;
import com.talmeren.lib.core.functions.OpenFacebookPageFunction;
import com.talmeren.lib.core.functions.RegBatteryCallbackFunction;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.talmeren.lib.core.voice.VoiceBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

public class GameAppTest extends RunningGame {

    /**
     * Filters every broadcast the application sent down to launcher shortcut requests.
     */
    private List<Intent> shortcutRequests() {
        List<Intent> requests = new ArrayList<>();
        for (Intent intent : shadowOf(game.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                requests.add(intent);
            }
        }
        return requests;
    }

    @Test
    public void startRegistersThePluginsAndAsksForTheShortcutOnce() {
        // GameApp.getContext and the wrapper's getContext both return the activity started for the
        // test.
        assertSame(game, GameApp.getContext());
        assertSame(game, Cocos2dxActivityWrapper.getContext());
        PluginManager plugins = game.getPluginManager();
        assertTrue(plugins.getPlugin("BLUE_PAY") instanceof BluePayPlugin);
        assertNotNull(((TakePhotoPlugin) plugins.getPlugin("TAKE_PHOTO")).getTakePhoto());
        for (String id : asList("IN_APP_BILLING", "FACEBOOK", "XINGE_PUSH", "TALKING_DATA")) {
            assertNotNull(id, plugins.getPlugin(id));
        }
        // Only the billing plugin's startup line is expected under its tag, and only once.
        assertEquals(asList("initialize IN_APP_BILLING"), logs("InAppBillingPlugin"));

        List<Intent> requests = shortcutRequests();
        assertEquals(1, requests.size());
        assertEquals("Dominoid Online", requests.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = requests.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut launches GameApp itself, since the launch intent is built from getClass.
        assertEquals(GameApp.class.getName(), launch.getComponent().getClassName());

        // A second activity start finds the saved preference and sends no second request.
        Robolectric.buildActivity(GameApp.class).setup();
        assertEquals(1, shortcutRequests().size());
    }

    @Test
    public void eventLoggerSendsTheFourEventsWithThePayloadValues() {
        // From these six calls the test expects only four tracked events, plus the two
        // AppsflyerBridge log lines checked at the end.
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_COMPLETED_REGISTRATION", "{\"registrationMethod\":\"guest\"}");
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_COMPLETED_TUTORIAL", "{\"contentId\":\"t1\",\"success\":true}");
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_PURCHASED", "{\"purchaseAmount\":1.5,\"currency\":\"IDR\"}");
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_ACHIEVED_LEVEL", "{\"level\":7}");
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_SHARED", "{}");
        AppsflyerBridge.callLuaEventLogger("EVENT_NAME_ACHIEVED_LEVEL", "{\"score\":7}");

        List<String> events = logs("AppsFlyerLib");
        assertEquals(4, events.size());
        assertEquals("trackEvent af_complete_registration {af_registration_method=guest}", events.get(0));
        // Map print order is not fixed, so each event is checked by its prefix and by each
        // key=value it must contain. The purchase event must also carry af_content_type=chips and
        // af_content_id=1, and the level event af_score=7, although no payload holds these.
        String[][] expected = {{"af_tutorial_completion", "af_success=true", "af_content_id=t1"},
                {"af_purchase", "af_revenue=1.5", "af_currency=IDR", "af_content_type=chips", "af_content_id=1"},
                {"af_level_achieved", "af_level=7", "af_score=7"}};
        for (int i = 0; i < 3; i++) {
            assertTrue(events.get(i + 1), events.get(i + 1).startsWith("trackEvent " + expected[i][0] + " {"));
            for (String value : expected[i]) {
                assertTrue(events.get(i + 1), events.get(i + 1).contains(value));
            }
        }
        assertTrue(logs("AppsflyerBridge").containsAll(asList("not eventName", "JSONException catch")));
    }

    @Test
    public void voiceRecordsAfterThePermissionAndPlaysOnce() throws Exception {
        String path = new File(game.getCacheDir(), "voice.amr").getPath();
        // Without RECORD_AUDIO, Start returns false and requests that permission.
        assertFalse(VoiceBridge.Start(path));
        assertEquals(asList(Manifest.permission.RECORD_AUDIO),
                asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(VoiceBridge.Start(path));
        // Reads the private mRecorder through reflection to check where the shadow recorder writes
        // and that it is recording.
        java.lang.reflect.Field recorderField = VoiceBridge.class.getDeclaredField("mRecorder");
        recorderField.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) recorderField.get(VoiceBridge.getInstance()));
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(VoiceBridge.Stop());
        // A second Stop returns false because recording has already stopped.
        assertFalse(VoiceBridge.Stop());

        // Registers the file with the media player shadow as 1000 ms long, so completion comes
        // after one second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(VoiceBridge.Play(path, 5));
        // A Play while another is running returns false and releases the new id 6 at once, as the
        // first lua() check shows.
        assertFalse(VoiceBridge.Play(path, 6));
        idle(500);
        assertEquals(asList("release 6"), lua());
        idle(600);
        // After 1100 ms in total, playback 5 has completed: its Lua function was called with an
        // empty string and then released.
        assertEquals(asList("release 6", "call 5 ", "release 5"), lua());
        ShadowLog.clear();
        // Play again after the completion, before its Lua call runs: each listener gets its own call.
        assertTrue(VoiceBridge.Play(path, 8));
        // Stops one millisecond short of the 1000 ms media length.
        idle(999);
        // Runs a single main-looper task, so the completion can fire without the rest of the queue
        // running.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(VoiceBridge.Play(path, 9));
        idle(1100);
        // Each playback gets exactly one call and one release, in order.
        assertEquals(asList("call 8 ", "release 8", "call 9 ", "release 9"), lua());
        ShadowLog.clear();

        String broken = path + ".broken";
        // Makes the media player shadow throw when this path is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        assertFalse(VoiceBridge.Play(broken, 7));
        idle(0);
        // A failed Play still calls its function once and then releases it.
        assertEquals(asList("call 7 ", "release 7"), lua());
    }

    /**
     * Sends a battery broadcast with a level, a scale of 100 and a status, then advances 300 ms so
     * that any Lua call can arrive.
     */
    private void sendBatteryChanged(int level, int status) {
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
        idle(300);
    }

    @Test
    public void batteryChangesReachLuaUntilUnregistered() {
        RegBatteryCallbackFunction.apply(3);
        sendBatteryChanged(45, BatteryManager.BATTERY_STATUS_CHARGING);
        sendBatteryChanged(44, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A different action, which the test expects to produce no Lua call.
        game.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(300);
        // CHARGING maps to isCharging true and DISCHARGING to false.
        assertEquals(asList("call 3 {\"level\":45, \"scale\":100, \"isCharging\":true}",
                "call 3 {\"level\":44, \"scale\":100, \"isCharging\":false}"), lua());

        // -1 unregisters: id 3 is released and the broadcast after it produces nothing.
        RegBatteryCallbackFunction.apply(-1);
        sendBatteryChanged(43, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("release 3", lua().get(2));
        assertEquals(3, lua().size());

        RegBatteryCallbackFunction.apply(4);
        // Registers id 4 and then destroys the activity. onDestroy unregisters the receiver, so
        // the broadcast afterwards adds no call.
        controller.pause().stop().destroy();
        sendBatteryChanged(42, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(3, lua().size());
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalled() {
        // Without the Facebook app installed, the web URL is opened.
        OpenFacebookPageFunction.apply("fb://page/1", "https://example.com/page/1");
        assertEquals("https://example.com/page/1", shadowOf(game).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
        OpenFacebookPageFunction.apply("fb://page/1", "https://example.com/page/1");
        assertEquals("fb://page/1", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
