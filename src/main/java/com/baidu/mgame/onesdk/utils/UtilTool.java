/*
 * Static helpers that read app, device, network and screen facts from a Context, keep string
 * preferences in one private store, hash strings with MD5 and hand an APK to the system installer.
 * The class keeps no state of its own. Both preference methods use the same store name, so a value
 * saved by one is read back by the other.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

public class UtilTool {
    private static final String PREFERENCES_NAME = "onesdk";

    public static String getPreferencesData(Context context, String key) {
        // Returns null when the key was never saved.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void savePreferencesData(Context context, String key, String value) {
        // apply writes in the background, but a read in the same process sees the new value at
        // once.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return 第一个非回环的IPv4地址，没有时为null
     */
    public static String getLocalHostIp() {
        try {
            // Returns the first match in the interface and address order the platform reports, so
            // which address wins depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive number and padded to 32 lowercase hex digits, so a
            // digest that starts with a zero byte keeps its leading 00.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 文件能被读作apk时为true
     */
    public static boolean getUninstallApkInfo(Context context, String filePath) {
        // getPackageArchiveInfo returns null for a file that is absent or that cannot be parsed as
        // a package.
        return context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
    }

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity; starting an activity from any other
        // context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The version code is turned into a decimal string; the result is null when the package
        // lookup fails.
        return info == null ? null : info.versionCode + "";
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when it is not
        // Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap when the screen
        // rotates.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
