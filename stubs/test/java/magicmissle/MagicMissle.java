// Stand-in for the native game library MagicMissle: Robolectric shadows of the classes that declare its natives,
// listed in robolectric.properties. Each call that reaches the game is printed and recorded in calls.
package magicmissle;

import com.evrifen.ucsdk.UCLoginManager;
import com.evrifen.utils.FileDownloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.application.ApplicationDemo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class MagicMissle {

    /**
     * Never cleared here, so each test clears it itself; download threads append to it while the
     * test thread reads it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void reached(String call) {
        System.out.println("MagicMissle <- " + call);
        calls.add(call);
    }

    @Implements(ApplicationDemo.class)
    public static class ShadowApplicationDemo extends ShadowActivity {

        @Implementation
        protected static void endGame(int code) {
            reached("endGame " + code);
        }
    }

    @Implements(UCLoginManager.class)
    public static class ShadowUCLoginManager {

        @Implementation
        protected static void nativePost(String response) {
            reached("nativePost " + response);
        }
    }

    @Implements(FileDownloader.class)
    public static class ShadowFileDownloader {

        @Implementation
        protected static void DownloadProgress(float progress, float speedKBperSec) {
            reached("DownloadProgress " + progress + " " + speedKBperSec);
        }

        @Implementation
        protected static void ResponeError(int errorCode) {
            reached("ResponeError " + errorCode);
        }

        @Implementation
        protected static void ResponeFileSize(int size) {
            reached("ResponeFileSize " + size);
        }
    }
}
