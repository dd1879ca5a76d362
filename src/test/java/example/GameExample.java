/*
 * A runnable walkthrough of a game using the SDK: a local SdkServer offers an update, the activity
 * inits the SDK, the player accepts the download, then logs in and has the session verified. SDK
 * callbacks and the session answer are forwarded to Unity through Java2CS.Send. The activity
 * passes each lifecycle event on to the SDK. run pumps the main looper by hand, because SDK
 * answers arrive through it while the requests run on other threads.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.jalmevex.wac.util.Java2CS;
import com.jalmevex.wac.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/**
 * The game's side of the SDK, under Robolectric, against the SDK server's stand-in in stubs/.
 * Not one of the tests: run it with
 * mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's activity: it drives the SDK and forwards what comes back to Unity. */
    public static class GameActivity extends Activity {
        /**
         * Created along with the activity, so each activity instance has its own SDK object.
         */
        final OneSDKAbstract sdk = new OneSDKAbstract();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The log tag and level are set before anything can log.
            LogUtil.InitConfig("{\"log\":{\"Tag\":\"Game\",\"level\":3}}");
            // Set before init so that answers from init are forwarded too.
            sdk.setListener(new OneSDKListener() {
                @Override
                public void onCallBack(int code, String msg) {
                    System.out.println("callback: " + code + " " + msg);
                    // Code and message are joined with | into one Unity message string.
                    Java2CS.Send("OneSDK", "OnCallBack", code + "|" + msg);
                }
            });
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appKey", "game-key");
            params.put("appSecret", "game-secret");
            sdk.init(this, params);
        }

        /** What the game does after its own login. */
        void afterLogin(String uid, String token) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("token", token);
            // The session answer goes to Unity on both success and failure, under different method
            // names.
            sdk.sessionVerification(map, new OneSdkHttpListener() {
                @Override
                public void onResponse(int code, String content) {
                    System.out.println("session: " + code + " " + content);
                    Java2CS.Send("OneSDK", "OnSession", content);
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.e("session failed: " + code + " " + msg);
                    Java2CS.Send("OneSDK", "OnSessionError", code + "|" + msg);
                }
            });
            // Guarded so that nothing is called on a channel without that method.
            if (sdk.isSupportFunction("switchAccount")) {
                sdk.callFunction("switchAccount");
                LogUtil.i("switchAccount called by name");
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            sdk.onStart();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            sdk.onRestart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            sdk.onResume();
        }

        @Override
        protected void onPause() {
            // In pause, stop and destroy the SDK is told before super; in start, restart and
            // resume it is told after, so it works only while the activity is live.
            sdk.onPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            sdk.onStop();
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            sdk.onDestroy();
            super.onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            sdk.onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        // version 2 of the game is out; this one has version 0
        SdkServer server = new SdkServer(0, 2, 2, new File(getClass().getResource("/update.apk").toURI()));
        // Written before the activity is built, because onCreate calls init and init reads this
        // file.
        FileWriter config = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "onesdk_config.json"));
        config.write("{\"is_debug\":false,\"server_path\":\"" + server.host() + "\"}");
        config.close();

        // setup() runs onCreate, onStart and onResume, so init and its version check start here.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog update = null;
        // Waits up to 500 rounds of about 10 ms for the update dialog; if none comes, update stays
        // null and the next line fails.
        for (int i = 0; i < 500 && update == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            update = ShadowAlertDialog.getLatestAlertDialog();
        }
        System.out.println("update offered: " + org.robolectric.Shadows.shadowOf(update).getMessage());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the player taps 立即下载

        // Called directly, as the game would after its own login.
        controller.get().afterLogin("player-1", "token-1");
        // Stops once Unity holds two messages or the tries run out.
        for (int i = 0; i < 500 && UnityPlayer.messages.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Leaves background requests, such as the download, time to finish before the activity is
        // torn down.
        Thread.sleep(200);
        // Runs the remaining lifecycle steps so the forwarding overrides above are exercised.
        controller.pause().stop().destroy();
        System.out.println("Unity got " + UnityPlayer.messages.size() + " messages; the server got " + server.paths);
        server.stop();
    }
}
