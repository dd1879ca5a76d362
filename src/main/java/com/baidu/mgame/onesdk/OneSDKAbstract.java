/*
 * Base class for channel adapters. init stores the host activity and parameter map, checks that
 * appKey and appSecret are present, applies an optional local JSON config, runs the subclass hook
 * init(), asks the server whether an app update is offered, and on first run sends a statistics
 * event. Subclasses override hooks such as init, getSdkChannel, getSdkVersion and the lifecycle
 * methods, and callers reach their public methods by name through isSupportFunction and the
 * reflective call*Function family. Server calls go through the NetUtil singleton and are relayed
 * to OneSdkHttpListener, while user-facing results reach OneSDKListener through onCallBack on the
 * UI thread. The activity and data fields set by init are read by the network, dialog and
 * statistics methods, so init must run before them.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.download.DownLoadRunnable;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKAbstract {
    /**
     * Host activity, set by init; used for dialogs, preferences, file paths and posting work to
     * the UI thread.
     */
    protected Activity activity;
    /**
     * Parameter map given to init; must hold appKey and appSecret, and appKey is read again by
     * statistics, the version check and every request helper.
     */
    protected Map<String, Object> data;
    /**
     * May be null, in which case onCallBack drops every message; set it with setListener before
     * init or init's validation errors are lost.
     */
    protected OneSDKListener listener;

    /**
     * 初始化
     *
     * @param activity
     * @param params
     */
    public synchronized void init(Activity activity, Map<String, Object> params) {
        // Both fields are assigned before validation, so the error path can still reach
        // onCallBack, which needs activity for runOnUiThread.
        this.activity = activity;
        this.data = params;
        // appKey is checked first: without it the callback is -1 with the appKey message; with
        // appKey but no appSecret it is -1 with the appSecret message. Either way init returns
        // before the config, the hook and the version check run.
        if (data != null && data.get("appKey") != null) {
            if (data == null || data.get("appSecret") == null) {
                onCallBack(-1, "参数不合法，请检查appSecret是否设置！");
                return;
            }
        } else {
            onCallBack(-1, "参数不合法，请检查appKey是否设置！");
            return;
        }
        // The local config is applied first so a changed DEBUG flag or server host is already in
        // effect for the subclass init and for checkVersion's request.
        initConfigFromLocalFile();
        init();
        checkVersion();

        // The preference flag makes the loginbeg event go out only while init_flag is not "true";
        // after the first init it is stored as "true" and later inits skip the event.
        String init_flag = UtilTool.getPreferencesData(activity,
                "init_flag");
        if (!"true".equals(init_flag)) {
            UtilTool.savePreferencesData(activity,
                    "init_flag", "true");
            dataStatistics("loginbeg", "");
        }
    }

    /**
     * Builds a JSON payload, Base64-encodes it and places the event name and encoded payload into
     * Constants.POINT_URL, then sends it without using the result. uid is empty for loginbeg and
     * the server's uid for loginend.
     */
    protected void dataStatistics(String what, String uid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ac", what);
            obj.put("appid", data.get("appKey") + "");
            obj.put("deviceid", UtilTool.getDeviceId(activity));
            // The base getSdkVersion and getSdkChannel return null, and JSONObject.put with a null
            // value leaves the key out, so sdkver and cid appear only when a subclass overrides
            // them.
            obj.put("sdkver", getSdkVersion());
            obj.put("ua","UA");
            obj.put("cid", getSdkChannel());
            obj.put("mac_wifi", UtilTool.getLocalHostIp());
            // Both mac fields carry the same value from getLocalHostIp.
            obj.put("mac_3g", UtilTool.getLocalHostIp());
            obj.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e("dataStatistics", obj.toString());

        String dataBase64 = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);

        String url = String.format(Constants.POINT_URL, what, dataBase64);

        LogUtils.e("dataStatistics", url);
        // Both listener methods are empty, so success and failure of the statistics call have no
        // effect on the app.
        NetUtil.getInstance().dataStatistics(activity, url, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult responseData) {
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String msg) {

            }
        });
    }

    /**
     * 下载apk文件
     *
     * @param downLoadUrl 下载链接
     */
    private void download(final String downLoadUrl) {
        // Runs DownLoadRunnable on a new thread, which reports through this Handler. The Handler
        // is created on the thread that calls download, the dialog click handler on the main
        // thread, so handleMessage runs there and may touch the ProgressDialog.
        Thread thread = new Thread(new DownLoadRunnable(activity, downLoadUrl, new Handler() {
            // Created lazily on the start message and kept for the rest of this download.
            ProgressDialog downloadDialog;

            @Override
            public void handleMessage(Message msg) {
                // Message codes used here: 1 start, 2 progress with the percentage in arg1 on a 0
                // to 100 scale, 8 success, 16 failure; any other code is ignored.
                switch (msg.what) {
                    case 1: // 下载开始
                        showDialog();
                        break;
                    case 16: // 下载失败
                        canceledDialog();
                        break;
                    case 8:// 下载成功

                        // 文件路径
                        downloadDialog.setProgress(100);
                        canceledDialog();
                        // The path must match the one built in downloadApk's click handler: both
                        // name the file after the MD5 of the URL under the app's external Download
                        // folder, which is how an earlier finished download is found and reused.
                        File file = new File(activity.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS +
                                File.separator + UtilTool.getMD5Str(downLoadUrl) + ".apk");
                        // The install starts only when the file exists, is a regular file and
                        // UtilTool.getUninstallApkInfo accepts it; otherwise the dialog just
                        // closes with no callback.
                        if (file.exists() && file.isFile() && UtilTool.getUninstallApkInfo(activity, file
                                .getAbsolutePath())) {
                            // 调用安装
                            UtilTool.installApk(activity, file.getAbsolutePath());

                            // Code 91 is reported after starting the install; the same code is
                            // sent by the exit buttons in downloadApk.
                            onCallBack(91, "");
                        }
                        break;
                    case 2: //更新下载进度值
                        downloadDialog.setProgress(msg.arg1);
                        break;
                    default:
                        break;
                }
            }

            // Builds a non-cancelable horizontal dialog scaled 0 to 100 once, and shows it only
            // when not already visible, so repeated start messages do not stack dialogs.
            private void showDialog() {
                if (downloadDialog == null) {
                    downloadDialog = new ProgressDialog(activity);
                    downloadDialog.setProgress(0);
                    downloadDialog.setTitle("正在下载");
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setMax(100);
                    downloadDialog.setCancelable(false);
                }
                if (!downloadDialog.isShowing()) {
                    downloadDialog.show();
                }
            }

            // Dismisses only a dialog that exists and is showing, so a failure before any start
            // message does nothing.
            private void canceledDialog() {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        }));

        thread.start();
    }

    /**
     * Collects app and device details and posts them to Constants.checkVersion through
     * getSimpleDataFromServer, which also adds channel and onesdk_appkey. Network errors and
     * malformed responses are ignored, so init simply continues without an update prompt.
     */
    private void checkVersion() {
        String onesdk_appkey = data.get("appKey") + "";
        String channel = getSdkChannel();
        String game_name = UtilTool.getApplicationName(activity);
        String pkg_name = UtilTool.getPackageName(activity);
        String version_int = UtilTool.getVerCode(activity);
        String version_name = UtilTool.getVerName(activity);
        boolean wifi = UtilTool.isWifiConnected(activity);
        String mode = android.os.Build.MODEL;
        String mode_version = android.os.Build.VERSION.RELEASE;

        // Besides onesdk_key, getSimpleDataFromServer adds onesdk_appkey with the same appKey and
        // puts channel again with the same value.
        Map<String, String> param = new HashMap<String, String>();
        param.put("onesdk_key", onesdk_appkey);
        param.put("channel", channel);
        param.put("game_name", game_name);
        param.put("pkg_name", pkg_name);
        param.put("version_int", version_int);
        param.put("version_name", version_name);
        param.put("wifi", wifi + "");
        param.put("mode", mode);
        param.put("mode_version", mode_version);


        getSimpleDataFromServer(param, Constants.checkVersion, new OneSdkHttpListener() {

            @Override
            public void onResponse(int requestType, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int needUpdate = jsonObject.getInt("svalid");
                    // Only svalid equal to 1 leads to the update dialog; any other value does
                    // nothing. url and update_log arrive URL-encoded and are decoded before use.
                    if (needUpdate == 1) {
                        String url = URLDecoder.decode(jsonObject.getString("url"));
                        String update_log = URLDecoder.decode(jsonObject.getString("update_log"));
                        int type = jsonObject.getInt("type");
                        downloadApk(url, update_log, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestType, String content) {

            }
        });
    }

    /**
     * Shows a non-cancelable update dialog. The positive button installs an already downloaded APK
     * or starts the download; the negative button depends on updatetype, and a type other than 0,
     * 1 or 2 gets no negative button at all, leaving download as the only choice.
     */
    private void downloadApk(final String url, String update_log, int updatetype) {
        AlertDialog.Builder normalDia = new AlertDialog.Builder(activity);
        normalDia.setTitle("提示");
        // Falls back to the default text when the log is empty or the literal "null", which is
        // what JSONObject.getString returns for a JSON null.
        normalDia.setMessage(TextUtils.isEmpty(update_log) || "null".equals(update_log) ? "发现新版本,建议在WIFI网络下载！" : update_log);
        normalDia.setCancelable(false);
        normalDia.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                File file = new File(activity.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS +
                        File.separator + UtilTool.getMD5Str(url) + ".apk");
                // Same path and acceptance check as the success branch in download, so a file
                // already fetched for this URL is installed without downloading again.
                if (file.exists() && file.isFile() && UtilTool.getUninstallApkInfo(activity, file
                        .getAbsolutePath())) {
                    // 调用安装
                    UtilTool.installApk(activity, file.getAbsolutePath());
                    onCallBack(91, "");
                } else {
                    download(url);
                }

            }
        });

        // Type 1 offers only an exit button that reports code 91.
        if (updatetype == 1) {// 必须更新1
            normalDia.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onCallBack(91, "");
                }
            });
        } else if (updatetype == 0) {
            // Type 0 reports 91 from its button when on Wi-Fi; off Wi-Fi the button only closes
            // the dialog.
            if (UtilTool.isWifiConnected(activity)) {
                normalDia.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCallBack(91, "");
                    }
                });
            } else {
                normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

        } else if (updatetype == 2) {// 可以不更新2
            // Type 2 offers a cancel button that closes the dialog without any callback.
            normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // 顯示更新框

        normalDia.create().show();
    }

    /**
     * Reads the first line only of onesdk_config.json in the app's external files directory, so
     * the JSON must sit on that line. is_debug sets Constants.DEBUG and server_path sets
     * SERVER_HOST and calls refreshHost. Any exception, such as a read error or invalid JSON, is
     * caught and logged, and values already applied before it stay in place.
     */
    private void initConfigFromLocalFile() {
        File config = new File(activity.getExternalFilesDir(null), "onesdk_config.json");
        if (config.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(config));
                String line = br.readLine();
                br.close();
                Log.e("TAG", line);
                JSONObject jsonObject = new JSONObject(line);
                if (jsonObject.has("is_debug")) {
                    Constants.DEBUG = jsonObject.getBoolean("is_debug");
                }
                if (jsonObject.has("server_path")) {
                    Constants.SERVER_HOST = jsonObject.getString("server_path");
                    Constants.refreshHost(Constants.SERVER_HOST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the file is absent only its expected path is logged, which shows where to place
            // the config.
            Log.e("TAG", config.getAbsolutePath());
        }
    }

    /**
     * 初始化,需继承实现
     */
    protected void init() {

    }

    /**
     * 提交扩展信息
     * 如果没有或不是必须做的，可不需要处理
     *
     * @param data 数据内容
     */
    public void extendInfoSubmit(Map<String, Object> data) {

    }

    /**
     * 切换账号
     */
    public void switchAccount() {
    }

    /**
     * 回调方法
     *
     * @param code 状态
     * @param msg  信息介绍
     */
    public void onCallBack(final int code, final String msg) {
        // The listener null check happens at call time; delivery then runs later on the UI thread,
        // so callers on any thread get the callback on the main thread.
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onCallBack(code, msg);
                    LogUtils.e("callBack", "code:" + code + ";msg:" + msg);
                }
            });
        }

    }

    /**
     * 功能是否支持
     *
     * @param function 功能名称，与api名称一致
     * @return 支持true, 不支持false
     */
    public boolean isSupportFunction(String function) {
        // Looks for a public method, inherited ones included, taking one Map, then one taking no
        // arguments. Because getMethod also finds this class's public methods, names such as
        // switchAccount or onPause report true even when a subclass does not override them;
        // non-public methods report false.
        boolean isSupport = true;
        try {
            getClass().getMethod(function, Map.class);
        } catch (NoSuchMethodException e) {
            try {
                getClass().getMethod(function);
            } catch (NoSuchMethodException e1) {
                isSupport = false;
            }
        }
        return isSupport;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 功能函数名称
     */
    public void callFunction(final String function) {
        // Runs asynchronously on the UI thread; the return value and any failure are discarded
        // apart from logging.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Resolved against the runtime class, so subclass methods are the ones invoked.
                callObjectFunction(function);
            }
        });
    }

    /**
     * 调用设备声明方法（包含参数）
     *
     * @param function 功能函数名称
     * @param params   参数
     */
    public void callFunction(final String function, final Map params) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callObjectFunction(function, params);
            }
        });
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @return 返回boolean类型
     */
    public boolean callBooleanFunction(String function) {
        // Runs on the caller's thread, unlike callFunction. A missing method, a thrown exception
        // or a void method gives null and so false; a non-Boolean result fails the cast and also
        // gives false, for example a method returning the String "true".
        Object object = callObjectFunction(function);
        if (object != null) {
            try {
                return (Boolean) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return false;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @param params   参数
     * @return 返回boolean类型
     */
    public boolean callBooleanFunction(String function, Map params) {
        // Same rules as the no-argument form, but only a method taking exactly one Map parameter
        // is found.
        Object object = callObjectFunction(function, params);
        if (object != null) {
            try {
                return (Boolean) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return false;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @return 返回String类型
     */
    public String callStringFunction(String function) {
        // Null stands for both a missing method and a method that really returned null; a
        // non-String result fails the cast and also yields null.
        Object object = callObjectFunction(function);
        if (object != null) {
            try {
                return (String) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return null;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @param params   参数
     * @return 返回String类型
     */
    public String callStringFunction(String function, Map params) {
        // Same as the no-argument String form, looked up with a single Map parameter.
        Object object = callObjectFunction(function, params);
        if (object != null) {
            try {
                return (String) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return null;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @return 返回int值
     */
    public int callIntFunction(String function) {
        // The result must be boxed as Integer; a Long or Short return fails the cast and gives -1,
        // and a method that truly returns -1 looks the same to callers.
        Object object = callObjectFunction(function);
        if (object != null) {
            try {
                return (Integer) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return -1;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @param params   参数
     * @return 返回int值
     */
    public int callIntFunction(String function, Map params) {
        // Same as the no-argument int form, looked up with a single Map parameter.
        Object object = callObjectFunction(function, params);
        if (object != null) {
            try {
                return (Integer) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return -1;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @return float类型
     */
    public float callFloatFunction(String function) {
        // The result must be boxed as Float; a method returning double gives a Double and
        // therefore -1.
        Object object = callObjectFunction(function);
        if (object != null) {
            try {
                return (Float) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return -1;
    }

    /**
     * 调用设备声明方法
     *
     * @param function 方法名称
     * @param params   参数
     * @return float类型
     */
    public float callFloatFunction(String function, Map params) {
        // Same as the no-argument float form, looked up with a single Map parameter.
        Object object = callObjectFunction(function, params);
        if (object != null) {
            try {
                return (Float) object;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ERROR", e.getMessage());
            }
        }
        return -1;
    }


    /**
     * A missing method, access failure or exception thrown inside the invoked method, which
     * arrives wrapped in InvocationTargetException, is logged and yields null; void methods also
     * yield null from invoke.
     */
    private Object callObjectFunction(String function) {
        Object object = null;
        try {
            Method method = getClass().getMethod(function);
            if (method != null) {
                object = method.invoke(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ERROR", e.getMessage());
        }
        return object;
    }

    /**
     * The lookup needs the parameter type to be exactly Map, so a subclass method declared with
     * HashMap is not found and this returns null.
     */
    private Object callObjectFunction(String function, Map params) {
        Object object = null;
        try {
            Method method = getClass().getMethod(function, Map.class);
            if (method != null) {
                object = method.invoke(this, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ERROR", e.getMessage());
        }
        return object;
    }

    /**
     * 设置回调监听器
     *
     * @param listener 回调监听器
     */
    public void setListener(OneSDKListener listener) {
        // Replaces any earlier listener; onCallBack reads the field when it is called.
        this.listener = listener;
    }

    /**
     * onRestart()生命周期
     */
    public void onRestart() {
    }

    /**
     * onStart()生命周期
     */
    public void onStart() {
    }

    /**
     * onResume()生命周期
     */

    public void onResume() {
    }

    /**
     * onPause()生命周期
     */
    public void onPause() {
    }

    /**
     * onStop()生命周期
     */
    public void onStop() {
    }

    /**
     * onDestroy()生命周期
     */
    public void onDestroy() {
    }

    /**
     * 对应Android activity onActivityResult
     *
     * @param data 信息，
     *             <p>
     *             requestCode resultCode Intent data <br>
     */
    public void onActivityResult(Map<String, Object> data) {
    }

    /**
     * Packs the three arguments under requestCode, resultCode and data and forwards to the Map
     * overload, so subclasses need to override only that one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("requestCode", requestCode);
        info.put("resultCode", resultCode);
        info.put("data", data);
        onActivityResult(info);
    }

    /**
     * Returns null in the base class; the value is sent in statistics, the version check and the
     * request helpers, so subclasses return their channel id here.
     */
    public String getSdkChannel() {
        return null;
    }

    /**
     * Returns null in the base class; only dataStatistics reads it, as sdkver.
     */
    public String getSdkVersion() {
        return null;
    }

    /**
     * Hook with no base behavior, left for subclasses that need the new intent.
     */
    public void onNewIntent(Intent paramIntent) {

    }

    /**
     * Adds channel and onesdk_appkey to the caller's own map before sending, so the caller sees
     * those keys afterwards. Success passes the content with type 0; failure passes the error code
     * as the first argument of onError.
     */
    protected void getSimpleDataFromServer(Map<String, String> data, String path, final OneSdkHttpListener listener) {
        data.put("channel", getSdkChannel());
        data.put("onesdk_appkey", this.data.get("appKey") + "");
        NetUtil.getInstance().requestSimpleDataFromServer(data, path, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult responseData) {
                listener.onResponse(0, responseData.getmContent());
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String msg) {
                listener.onError(errorCode, msg);
            }
        });
    }

    /**
     * Adds appKey and channel, shows a progress dialog and asks the server for an order id. The
     * response is cast to RequestResultGetOrderId, and the dialog is cancelled on both paths
     * before the listener runs.
     */
    protected void syncOrderNoNetWork(Map<String, String> data, final OneSdkHttpListener listener) {
        data.put("appKey", this.data.get("appKey") + "");
        data.put("channel", getSdkChannel());
        final ProgressDialog mProgress = ViewUtils.showProgress(activity, null, "正在初始化，请稍等...", false, true);
        mProgress.show();
        NetUtil.getInstance().requestGetOrderId(data, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult responseData) {
                RequestResultGetOrderId rg = (RequestResultGetOrderId) responseData;
                mProgress.cancel();
                listener.onResponse(0, rg.getOrderId());
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String msg) {
                mProgress.cancel();
                listener.onError(errorCode, msg);
            }
        });
    }

    /**
     * Unlike the other helpers, failure also goes to onResponse, with the error code as the first
     * argument, so the listener must treat any non-zero code as an error; success uses 0.
     */
    protected void sendOrderInfo2Platform(String Url, Map<String, String> data, final
    OneSdkHttpListener listener) {
        final ProgressDialog mProgress = ViewUtils.showProgress(activity, null,
                "正在向平台获取订单信息，请稍等...", false, true);
        mProgress.show();
        NetUtil.getInstance().sendOrderInfo(activity, Url, data, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult responseData) {
                mProgress.cancel();
                listener.onResponse(0, responseData.getmContent());
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String msg) {
                mProgress.cancel();
                listener.onResponse(errorCode, msg);
            }
        });
    }

    /**
     * uid、token、的校验
     *
     * @param map
     * @param sdkHttpListener
     */
    public void sessionVerification(Map<String, String> map, final OneSdkHttpListener sdkHttpListener) {

        // Values are read from the caller's map; a missing key becomes a null value in the
        // outgoing map rather than being left out.
        String uapi_key = map.get("uapi_key");

        String uapi_secret = map.get("uapi_secret");

        String channel = getSdkChannel();

        String uid = map.get("uid");

        String token = map.get("token");

        String serverid = map.get("serverid");

        String signature = map.get("signature");

        String Ext = map.get("ext");

        String Special_json = map.get("Special_json");

        String applicationName = UtilTool.getApplicationName(activity);

        String packageName = UtilTool.getPackageName(activity);

        String verName = UtilTool.getVerName(activity);

        String verCode = UtilTool.getVerCode(activity);

        boolean is_wifi = UtilTool.isWifiConnected(activity);

        String os_version = android.os.Build.VERSION.RELEASE;

        String model = android.os.Build.MODEL;

        String device_id = UtilTool.getDeviceId(activity);

        int[] screen_sizes = UtilTool.getScreenSize(activity);

        String local_ip = UtilTool.getLocalHostIp();

        // Outgoing keys do not all match the input keys: ext is sent as Ext, versionint carries
        // the version name, versioncode carries the version code, and the device id goes under
        // devideid.
        HashMap<String, String> sessionVerList = new HashMap<String, String>();
        sessionVerList.put("uapi_key", uapi_key);
        sessionVerList.put("uapi_secret", uapi_secret);
        // Requires init to have stored appKey; unlike the other helpers this calls toString, so a
        // missing appKey throws here.
        sessionVerList.put("onesdk_appkey", data.get("appKey").toString());
        sessionVerList.put("channel", channel);
        sessionVerList.put("uid", uid);
        sessionVerList.put("token", token);
        sessionVerList.put("serverid", serverid);
        sessionVerList.put("signature", signature);
        sessionVerList.put("Ext", Ext);
        sessionVerList.put("Special_json", Special_json);
        sessionVerList.put("gamename", applicationName);
        sessionVerList.put("pkgname", packageName);
        sessionVerList.put("versionint", verName);
        sessionVerList.put("versioncode", verCode);
        sessionVerList.put("manufacture", "Android");
        sessionVerList.put("model", model);
        sessionVerList.put("osversion", os_version);
        sessionVerList.put("wifi", is_wifi + "");
        sessionVerList.put("ip", local_ip);
        // getScreenSize is read as width at index 0 and height at index 1.
        sessionVerList.put("screenwidth", screen_sizes[0] + "");
        sessionVerList.put("screenheight", screen_sizes[1] + "");
        sessionVerList.put("devideid", device_id);
        // Request time in milliseconds since the epoch.
        sessionVerList.put("time", System.currentTimeMillis() + "");


        //         网络请求
        NetUtil.getInstance().sessionVerification(sessionVerList, new NetUtil.IRequestListener() {

            @Override
            public void onRequestSuccess(BaseResult responseData) {
                // The listener gets the raw content before the statistics step, so a parse failure
                // afterwards is only logged. A null response or null listener means nothing is
                // reported.
                if (sdkHttpListener != null && responseData != null) {
                    String mContent = responseData.getmContent();
                    sdkHttpListener.onResponse(0, mContent);
                    try {
                        JSONObject jsonObject = new JSONObject(mContent);

                        String login_flag = UtilTool.getPreferencesData(activity,
                                "login_flag");
                        // loginend is sent only while login_flag is not "true", with the uid taken
                        // from the server response rather than from the caller's map.
                        if (!"true".equals(login_flag)) {
                            UtilTool.savePreferencesData(activity,
                                    "login_flag", "true");
                            dataStatistics("loginend", jsonObject.getString("uid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String msg) {
                // Errors are forwarded only when a listener was given; otherwise they are dropped.
                if (sdkHttpListener != null) {
                    sdkHttpListener.onError(errorCode, msg);
                }
            }
        });
    }
}
