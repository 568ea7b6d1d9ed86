package org.cocos2dx.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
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

@RunWith(RobolectricTestRunner.class)
public class ApplicationDemoTest {

    /** Starts the game as Android does, on a device that reports the given GLES version. */
    public static ActivityController<ApplicationDemo> start(int reqGlEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = reqGlEsVersion;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        ActivityController<ApplicationDemo> controller = Robolectric.buildActivity(ApplicationDemo.class).create();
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
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause().resume();
        assertFalse(activity.isFinishing());
    }
}
