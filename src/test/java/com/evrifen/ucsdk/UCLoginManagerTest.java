/*
 * Drives UCLoginManager inside a started ApplicationDemo against the stub UC SDK, the stub account
 * server and the native calls recorded in MagicMissle. Results are read from two places: the
 * strings posted to nativePost, parsed as JSON, and the messages the stub SDK logs under the tag
 * UCGameSDK.
 */
package com.evrifen.ucsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;

import magicmissle.MagicMissle;

import org.cocos2dx.application.ApplicationDemo;
import org.cocos2dx.application.ApplicationDemoTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UCLoginManagerTest {

    private ApplicationDemo activity;

    @Before
    public void startGame() throws Exception {
        // Clears the singleton by reflection so that each test's first getInstance builds a new
        // manager instead of reusing one left by an earlier test.
        Field instance = UCLoginManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MagicMissle.calls.clear();
        activity = ApplicationDemoTest.start(0x20000).get();
    }

    @Test
    public void signIn() throws Exception {
        HttpServer server = AccountServer.start();
        try {
            UCLoginManager.getInstance();
            String sid = UCGameSDK.defaultSDK().getSid();
            // The account server echoes the sessionId it was posted, so the first nativePost
            // answer must carry the stub SDK's current sid.
            assertEquals(sid, answer(0).getString("sessionId"));
            assertEquals(0, answer(0).getIntValue("code"));
            // The stub logs GameParamInfo as cpId, gameId and serverId, in that order.
            assertTrue(messages().contains("initSDK 763 117556 1505"));

            UCLoginManager.getInstance();
            // A second getInstance logs in again, and the stub's login makes a new random sid each
            // time, so the sid must change.
            assertNotEquals(sid, UCGameSDK.defaultSDK().getSid());
            assertEquals(UCGameSDK.defaultSDK().getSid(), answer(1).getString("sessionId"));
        } finally {
            server.stop(0);
        }
        UCLoginManager.getInstance();
        // With the server stopped, the third post carries null; it is index 2, after the two
        // answers above.
        assertEquals("nativePost null", MagicMissle.calls.get(2));
    }

    @Test
    public void signInWithoutNetworkShowsTheDialog() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UCLoginManager.getInstance();
        // The dialog is expected to exist as soon as getInstance returns, before the looper is
        // idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(MagicMissle.calls.isEmpty());
    }

    @Test
    public void userCenter() {
        UCLoginManager.getInstance();
        UCLoginManager.ucSdkEnterUserCenter();
        assertTrue(messages().contains("enterUserCenter " + activity.getApplicationContext()));
    }

    @Test
    public void payment() {
        UCLoginManager.getInstance();
        UCLoginManager.startPay("6 42 hero 3 extra");
        List<String> messages = messages();
        // Traced through the stub's toString, "6 42 hero 3 extra" gives amount 6.0, roleId 42,
        // roleName hero, grade 3, customInfo extra and continuous pay false.
        assertEquals("pay 6.0 42 hero 3 extra false", messages.get(messages.size() - 2));
        assertEquals("UCGameSDK支付界面退出\n", messages.get(messages.size() - 1));

        // Pay way 2 makes the stub answer code 0 with an order; the finally puts back 0 because
        // the SDK singleton is shared with the other tests.
        UCGameSDK.defaultSDK().setPayWay(2);
        try {
            UCLoginManager.startPay("6 42 hero 3 extra");
        } finally {
            UCGameSDK.defaultSDK().setPayWay(0);
        }
        messages = messages();
        // The pattern matches amount 6.0, then a random UUID order id, then pay way 2.
        assertTrue(messages.get(messages.size() - 1).matches("UCGameSDK调用支付下订单成功。支付回调信息＝6.0,[-0-9a-f]+,2"));
    }

    private static JSONObject answer(int call) {
        // Drops the "nativePost " prefix from the given call and parses the rest as JSON; the
        // index counts every recorded call.
        return JSON.parseObject(MagicMissle.calls.get(call).substring("nativePost ".length()));
    }

    private static List<String> messages() {
        return ShadowLog.getLogsForTag("UCGameSDK").stream().map(log -> log.msg).toList();
    }
}
