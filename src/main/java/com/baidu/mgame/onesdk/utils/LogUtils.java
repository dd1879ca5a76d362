/*
 * Logs errors only while Constants.DEBUG is set, and reads that flag afresh on each call.
 */
package com.baidu.mgame.onesdk.utils;

import android.util.Log;

import com.baidu.mgame.onesdk.net.Constants;

public class LogUtils {
    public static void e(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
