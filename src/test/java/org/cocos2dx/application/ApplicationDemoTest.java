/*
 * Launches ApplicationDemo under Robolectric and checks its view layout, key handling, network
 * status codes and no-network dialog, reading native calls from MagicMissle.calls. Other tests
 * also use the static start helper to bring up the game. It sets the device's reported GLES
 * version before the activity is created; the 0x10000 case in launch shows that create alone is
 * enough for the activity to finish. Dialogs are found as the latest shown AlertDialog and clicked
 * through click, which idles the main looper so the work a button posts runs before the checks.
 */
package org.cocos2dx.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import magicmissle.MagicMissle;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDemoTest {

    /** Starts the game as Android does, on a device that reports the given GLES version. */
    public static ActivityController<ApplicationDemo> start(int reqGlEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = reqGlEsVersion;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        ActivityController<ApplicationDemo> controller = Robolectric.buildActivity(ApplicationDemo.class).create();
        // Below 0x20000 the controller is returned only created, because such an activity is
        // expected to finish there; at 0x20000 or above it is also started, resumed and made
        // visible.
        return reqGlEsVersion < 0x20000 ? controller : controller.start().resume().visible();
    }

    @Before
    public void clearCalls() {
        MagicMissle.calls.clear();
    }

    @Test
    public void launch() {
        assertTrue(start(0x10000).get().isFinishing());

        ActivityController<ApplicationDemo> controller = start(0x20000);
        ApplicationDemo activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(0);
        // The text field sits at index 0 and the GL view at index 1, inside the first child of the
        // content view.
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A pause and resume cycle must leave the activity running.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keys() {
        ApplicationDemo activity = start(0x20000).get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // Menu is consumed without opening any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Other keys answer as the GL view does: a plain view takes Enter only when it is clickable.
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, enter));
        // Index 1 of the frame is the GL view; making it clickable changes its answer for Enter
        // from false to true.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).setClickable(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, enter));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Back opens a confirm dialog each time: the negative button keeps the game running with
        // no native call, and the positive one calls endGame with 1.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MagicMissle.calls.isEmpty());
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[endGame 1]", MagicMissle.calls.toString());
    }

    @Test
    public void networkStatus() {
        // With no shared instance, the status is -1.
        ApplicationDemo.m_pSharedInstance = null;
        assertEquals(-1, ApplicationDemo.GetNetworkStatus());

        ApplicationDemo activity = start(0x20000).get();
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Codes traced below: Wi-Fi connected or connecting gives 1, Wi-Fi down with mobile
        // untouched gives 2, and both down gives 0.
        setState(conMan, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(1, ApplicationDemo.GetNetworkStatus());
        setState(conMan, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        assertEquals(1, ApplicationDemo.GetNetworkStatus());
        setState(conMan, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertEquals(2, ApplicationDemo.GetNetworkStatus());
        setState(conMan, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        assertEquals(0, ApplicationDemo.GetNetworkStatus());
        // A Wi-Fi-only tablet has no mobile network at all.
        shadowOf(conMan).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A null mobile NetworkInfo must also give 0 rather than fail.
        assertEquals(0, ApplicationDemo.GetNetworkStatus());
        setState(conMan, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(1, ApplicationDemo.GetNetworkStatus());
    }

    @Test
    public void noNetworkDialog() {
        ApplicationDemo activity = start(0x20000).get();
        ApplicationDemo.callNoIntentDialog();
        // The dialog is posted to the main looper, so none exists until the looper is idled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the wireless settings; the neutral button, below, calls
        // endGame with 1.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ApplicationDemo.callNoIntentDialog();
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[endGame 1]", MagicMissle.calls.toString());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setState(ConnectivityManager conMan, int type, NetworkInfo.State state) {
        // Maps State to DetailedState by name; this works for the three states used here, and a
        // name missing from DetailedState would throw IllegalArgumentException.
        NetworkInfo.DetailedState detailed = NetworkInfo.DetailedState.valueOf(state.name());
        // The 0 is the subtype, and true marks the network as available.
        shadowOf(conMan).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }
}
