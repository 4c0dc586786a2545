/*
 * Robolectric tests that drive BluePayBridge the way Lua would and check two outputs: the lines
 * the payment SDK logs under BluePaySDK and the Lua calls that reach callback id 9. The teardown
 * resets the static callback and the answers set with answerPaymentsWith and answerInitWith,
 * because both outlive a single test.
 */
package com.talmeren.dominoidonline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.talmeren.lib.bluepay.BluePayBridge;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BluePayTest extends RunningGame {
    /**
     * The two permissions the SMS flow is expected to request, in this order.
     */
    private static final String[] PAY_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS};

    @After
    public void unpaid() {
        // -1 releases callback 9 and leaves no function held, so the next test starts clean.
        BluePayBridge.setCallback(-1);
        BluePay.answerPaymentsWith(BluePay.UNPAID);
        Client.answerInitWith("200");
    }

    private JSONObject lastResult() throws Exception {
        List<String> calls = lua();
        String call = calls.get(calls.size() - 1);
        // Checks that the newest Lua call went to id 9, then strips that prefix to parse the JSON
        // result.
        assertTrue(call, call.startsWith("call 9 {"));
        return new JSONObject(call.substring("call 9 ".length()));
    }

    private void grantPayPermissions() {
        shadowOf(game.getApplication()).grantPermissions(PAY_PERMISSIONS);
    }

    @Test
    public void smsPurchaseStartsOnceBothPermissionsAreGranted() throws Exception {
        BluePayBridge.setCallback(9);
        BluePayBridge.makePurchase("t1", "IDR", "5000", 3, "chips");
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Before the grant, the purchase only requests the permissions under this request code and
        // logs nothing to the SDK.
        assertEquals(100026, request.requestCode);
        assertEquals(asList(PAY_PERMISSIONS), asList(request.requestedPermissions));
        assertEquals(asList(), logs("BluePaySDK"));

        grantPayPermissions();
        // Both grant results are 0, PERMISSION_GRANTED. The test expects the pending purchase to
        // start once the activity delivers them.
        game.onRequestPermissionsResult(100026, PAY_PERMISSIONS, new int[] {0, 0});
        idle(0);
        assertEquals(asList("payBySMS t1 IDR 5000 3 chips landscape=false"), logs("BluePaySDK"));
        JSONObject result = lastResult();
        // An UNPAID answer reaches Lua as resultCode "2", and code carries the SDK's raw value.
        assertEquals("2", result.getString("resultCode"));
        assertEquals(String.valueOf(BluePay.UNPAID), result.getString("code"));
        assertEquals("chips", result.getString("propName"));
        assertEquals("5000", result.getString("price"));
        assertTrue(result.has("message"));

        // Pairs of SDK answer and expected resultCode: 200 and 201 map to 1, and 603 maps to 0.
        int[][] codes = {{200, 1}, {201, 1}, {603, 0}};
        for (int[] code : codes) {
            BluePay.answerPaymentsWith(code[0]);
            BluePayBridge.makePurchase("t2", "IDR", "5000", 3, "chips");
            idle(0);
            assertEquals(String.valueOf(code[1]), lastResult().getString("resultCode"));
        }
    }

    @Test
    public void cashcardPublishersMapToTheSdkCards() throws Exception {
        grantPayPermissions();
        BluePayBridge.setCallback(9);
        BluePayBridge.payByCashcard("c1", "t1", "chips", "MogPlay", "123", "456");
        BluePayBridge.payByCashcard("c1", "t2", "chips", "GameOn", "123", "456");
        BluePayBridge.payByCashcard("c1", "t3", "chips", "Telkomsel", "123", "456");
        idle(0);
        // Only two payments reach the SDK: MogPlay maps to indomog and GameOn to lytoCard.
        // Telkomsel produces no SDK call and no Lua result, so lua() holds only two calls.
        assertEquals(asList("payByCashcard indomog t1 chips cardLoading=false",
                "payByCashcard lytoCard t2 chips cardLoading=false"), logs("BluePaySDK"));
        assertEquals(2, lua().size());
        assertEquals("2", lastResult().getString("resultCode"));
    }

    @Test
    public void failedInitLeavesTheNextPaymentToStartTheSdk() throws Exception {
        grantPayPermissions();
        BluePayBridge.setCallback(9);
        // With a 404 init answer, the first purchase produces neither an SDK call nor a Lua
        // result.
        Client.answerInitWith("404");
        BluePayBridge.makePurchase("t1", "IDR", "5000", 3, "chips");
        idle(0);
        assertEquals(asList(), logs("BluePaySDK"));
        assertEquals(asList(), lua());

        Client.answerInitWith("200");
        // After init answers 200, the next purchase goes through, so the failed init does not
        // block later payments.
        BluePayBridge.makePurchase("t2", "IDR", "5000", 3, "chips");
        idle(0);
        assertEquals(asList("payBySMS t2 IDR 5000 3 chips landscape=false"), logs("BluePaySDK"));
        assertEquals("chips", lastResult().getString("propName"));
    }
}
