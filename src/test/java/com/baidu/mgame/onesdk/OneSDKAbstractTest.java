/*
 * Robolectric tests that drive OneSDKAbstract through a small subclass against a local SdkServer,
 * covering init, the update download, session and order requests, calls by method name and
 * activity results. Before init, each test writes onesdk_config.json into the app's external files
 * directory, because that file sets the debug switch and the server host. Requests finish on other
 * threads while listeners are expected on the main looper, so the tests pump that looper with
 * until and then check the shared got list that Recorder fills.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.net.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneSDKAbstractTest {
    /**
     * A copy-on-write list, since background threads may add lines while the test thread streams
     * over it in await.
     */
    private final List<String> got = new CopyOnWriteArrayList<String>();
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private Channel sdk;
    private SdkServer server;

    /** A channel's subclass, with methods to call by name. */
    public static class Channel extends OneSDKAbstract {
        /**
         * Set by the onActivityResult override below, so a test can inspect the map it received.
         */
        Map<String, Object> activityResult;
        /**
         * Null until pay runs; pay then records the thread it ran on.
         */
        String called;

        /**
         * The name-based calls look up these methods; the tests expect a call to succeed only when
         * the argument shape and return type match.
         */
        public boolean login() {
            return true;
        }

        public String name(Map params) {
            return "name " + params.get("id");
        }

        public int level() {
            return 7;
        }

        public float rate(Map params) {
            return 0.5f;
        }

        public void pay(Map params) {
            called = "pay on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
        }

        @Override
        public void onActivityResult(Map<String, Object> data) {
            activityResult = data;
        }
    }

    /** Records each answer; one that comes off the UI thread is marked so. */
    class Recorder implements OneSDKListener, OneSdkHttpListener {
        private void add(String line) {
            // The prefix makes an answer from another thread fail any startsWith or equals check:
            // "off the UI thread: callback 91 " does not start with "callback 91".
            got.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off the UI thread: ") + line);
        }

        public void onCallBack(int code, String msg) {
            add("callback " + code + " " + msg);
        }

        public void onResponse(int code, String content) {
            add("response " + code + " " + content);
        }

        public void onError(int code, String msg) {
            add("error " + code + " " + msg);
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, as a running game would be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new Channel();
        // Set before any init so that messages from init's own checks are recorded too.
        sdk.setListener(recorder);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static Map<String, Object> keys() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appKey", "key1");
        params.put("appSecret", "secret1");
        return params;
    }

    private void config(String json) throws IOException {
        config(activity.getExternalFilesDir(null), json);
    }

    private static void config(File dir, String json) throws IOException {
        FileWriter writer = new FileWriter(new File(dir, "onesdk_config.json"));
        writer.write(json);
        writer.close();
    }

    /** Starts the server stand-in and points the SDK at it through the local config, then inits. */
    private void initAgainst(int versionCode, File apk) throws IOException {
        server = new SdkServer(0, versionCode, 2, apk);
        // Written after the server is built, because server_path takes its host; init then reads
        // this file.
        config("{\"is_debug\":true,\"server_path\":\"" + server.host() + "\"}");
        sdk.init(activity, keys());
    }

    /** Runs the main looper, as a UI thread would, until done holds or the tries run out. */
    private static boolean until(int tries, BooleanSupplier done) throws InterruptedException {
        // Each round runs what is queued on the main looper, then sleeps 10 ms so background
        // threads can progress; 500 tries wait at least five seconds.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Waits for a line in got that starts with {@code start}. */
    private void await(String start) throws InterruptedException {
        assertTrue("no " + start + " in " + got, until(500, () -> got.stream().anyMatch(line -> line.startsWith(start))));
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        until(500, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Gives what should not come time to come. */
    private static void settle() throws InterruptedException {
        // Thirty rounds, at least 300 ms, in which stray requests or callbacks would show up.
        until(30, () -> false);
    }

    private int points(String ac) {
        int n = 0;
        // Each point is a pair: index 0 holds the ac value compared here, and index 1 holds the
        // data the tests search.
        for (String[] point : server.points) {
            n += point[0].equals(ac) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initChecksItsParametersFirst() throws IOException {
        // The config asks for debug, so reading it would set DEBUG; the reset below makes any such
        // read visible.
        config("{\"is_debug\":true}");
        Constants.DEBUG = false;
        Map<String, Object> params = keys();
        params.remove("appSecret");
        sdk.init(activity, params);
        sdk.init(activity, new HashMap<String, Object>());
        // The first call lacks only appSecret; the empty map lacks both yet names appKey, so
        // appKey is expected to be checked first.
        assertEquals("callback -1 参数不合法，请检查appSecret是否设置！", got.get(0));
        assertEquals("callback -1 参数不合法，请检查appKey是否设置！", got.get(1));
        assertFalse("the config was read", Constants.DEBUG);
    }

    @Test
    public void localConfigSwitchesDebugAndHost() throws Exception {
        initAgainst(0, null);
        assertTrue(Constants.DEBUG);
        assertTrue(Constants.POINT_URL.startsWith(server.host() + "/"));
        // With debug on, the callback is expected to leave a log entry under the callBack tag.
        sdk.onCallBack(0, "loud");
        assertFalse(ShadowLog.getLogsForTag("callBack").isEmpty());

        config("{\"is_debug\":false}");
        // This file also asks for debug, but only the app's own file is expected to count.
        config(Environment.getExternalStorageDirectory(), "{\"is_debug\":true}"); // shared storage: not the app's
        ShadowLog.clear();
        sdk.init(activity, keys());
        assertFalse(Constants.DEBUG);
        sdk.onCallBack(1, "quiet");
        assertTrue(ShadowLog.getLogsForTag("callBack").isEmpty());
    }

    @Test
    public void initChecksVersionAndReportsLoginbegOnce() throws Exception {
        initAgainst(0, null);
        sdk.init(activity, keys());
        // Three requests are expected: two version checks and one loginbeg point.
        until(500, () -> server.paths.size() == 3);
        // Gives a second loginbeg time to arrive, so the count below would catch it.
        settle();
        assertEquals(2, server.paths.stream().filter("/onesdk/checkVersion"::equals).count());
        assertEquals(1, points("loginbeg"));
        assertTrue(server.points.get(0)[1].contains("\"appid\":\"key1\""));
        assertNull("no update offered, no dialog", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDownloadsThenInstallsAndAnApkAlreadyThereInstallsAtOnce() throws Exception {
        // The server offers version 5 and serves the given apk, so init should bring up an update
        // dialog.
        initAgainst(5, new File(getClass().getResource("/update.apk").toURI()));
        AlertDialog dialog = awaitDialog();
        assertEquals("版本 5 已发布", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button starts the download, and callback 91 is expected after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("callback 91");
        // The apk is expected to go to the system installer as a VIEW intent of the
        // package-archive type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The text is shown only on failure; the check is that the progress dialog has closed.
        assertFalse("the progress dialog stays", ShadowDialog.getLatestDialog().isShowing());

        got.clear();
        // Cleared so that awaitDialog waits for the next init's dialog instead of returning the
        // old one.
        ShadowAlertDialog.reset();
        sdk.init(activity, keys());
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One pass is enough, because installing an apk already on disk is expected to need no
        // download thread.
        ShadowLooper.idleMainLooper();
        assertEquals("[callback 91 ]", got.toString());
        assertEquals(1, server.paths.stream().filter("/download/app.apk"::equals).count());
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() throws Exception {
        // missing.apk does not exist, so the download is expected to fail.
        initAgainst(5, new File("missing.apk"));
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the progress dialog stays", until(500, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(got.isEmpty());
    }

    @Test
    public void sessionVerificationAnswersAndReportsLoginendOnce() throws Exception {
        initAgainst(0, null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "u7");
        map.put("token", "t7");
        sdk.sessionVerification(map, recorder);
        await("response 0 {\"uid\":\"u7\"}");
        until(500, () -> points("loginend") == 1);
        got.clear();
        sdk.sessionVerification(map, recorder);
        await("response 0 ");
        settle();
        // Still one, because loginend is expected only after the first verification.
        assertEquals(1, points("loginend"));
        assertTrue(server.points.get(server.points.size() - 1)[1].contains("\"uid\":\"u7\""));
    }

    @Test
    public void ordersAndSimpleDataComeBackAndTheDialogCloses() throws Exception {
        initAgainst(0, null);
        // A progress dialog is expected to be showing as soon as the call returns, before any
        // answer.
        sdk.syncOrderNoNetWork(new HashMap<String, String>(), recorder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await("response 0 1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Map<String, String> order = new HashMap<String, String>();
        order.put("amount", "6");
        // The URL is used as given, so it already carries the host.
        sdk.sendOrderInfo2Platform(server.host() + "/platform/order", order, recorder);
        await("response 0 {amount=6}");
        got.clear();
        sdk.getSimpleDataFromServer(order, "/platform/order", recorder);
        await("response 0 {");
        // The SDK is expected to add onesdk_appkey, holding the app key, to the fields it sends.
        assertTrue(got.get(0).contains("onesdk_appkey=key1"));
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        initAgainst(0, null);
        // A 404 here is expected on onError, while the same status from sendOrderInfo2Platform
        // below is expected on onResponse.
        sdk.getSimpleDataFromServer(new HashMap<String, String>(), "/nothing", recorder);
        await("error 404 not found");
        sdk.sendOrderInfo2Platform(server.host() + "/nothing", new HashMap<String, String>(), recorder);
        await("response 404 not found");
        // With the server gone the connection fails, which is expected to arrive as code -1 and to
        // close the dialog.
        server.stop();
        sdk.syncOrderNoNetWork(new HashMap<String, String>(), recorder);
        await("error -1 ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callbackReachesTheListenerOnTheUiThread() throws Exception {
        sdk.init(activity, null);
        got.clear();
        sdk.setListener(new OneSDKListener() {
            @Override
            public void onCallBack(int code, String msg) {
                got.add(code + msg + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        Thread thread = new Thread(() -> sdk.onCallBack(3, "bg"));
        thread.start();
        thread.join();
        // The background call is expected to post to the main looper rather than call the listener
        // directly.
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("[3bgtrue]", got.toString());
    }

    @Test
    public void callsByNameReturnTheMethodsValues() throws Exception {
        sdk.init(activity, null);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", 3);
        assertTrue(sdk.isSupportFunction("login"));
        assertTrue(sdk.isSupportFunction("name"));
        assertFalse(sdk.isSupportFunction("logout"));
        assertTrue(sdk.callBooleanFunction("login"));
        assertEquals("name 3", sdk.callStringFunction("name", params));
        assertEquals(7, sdk.callIntFunction("level"));
        assertEquals(0.5f, sdk.callFloatFunction("rate", params), 0);
        Thread thread = new Thread(() -> sdk.callFunction("pay", params));
        thread.start();
        thread.join();
        // callFunction is expected to post the call to the main looper, so pay has not run yet.
        assertNull(sdk.called);
        ShadowLooper.idleMainLooper();
        assertEquals("pay on main", sdk.called);
    }

    @Test
    public void callsByNameFallBackWhenMissingOrOfAnotherType() {
        Map<String, Object> params = new HashMap<String, Object>();
        assertFalse(sdk.callBooleanFunction("level"));
        assertFalse(sdk.callBooleanFunction("login", params));
        assertNull(sdk.callStringFunction("login"));
        assertNull(sdk.callStringFunction("missing", params));
        assertEquals(-1, sdk.callIntFunction("name", params));
        assertEquals(-1, sdk.callIntFunction("missing"));
        assertEquals(-1, sdk.callFloatFunction("level"), 0);
        assertEquals(-1, sdk.callFloatFunction("missing", params), 0);
    }

    @Test
    public void activityResultIsHandedOnAsAMap() {
        Intent intent = new Intent("result");
        // The three arguments are expected to reach the subclass as a map keyed requestCode,
        // resultCode and data.
        sdk.onActivityResult(1, 2, intent);
        assertEquals(1, sdk.activityResult.get("requestCode"));
        assertEquals(2, sdk.activityResult.get("resultCode"));
        assertEquals(intent, sdk.activityResult.get("data"));
    }
}
