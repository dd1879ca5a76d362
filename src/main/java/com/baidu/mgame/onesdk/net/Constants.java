/*
 * Holds the debug switch, the server host and the request URLs built from that host.
 */
package com.baidu.mgame.onesdk.net;

public class Constants {
    /**
     * 调试开关，由本地配置onesdk_config.json的is_debug设置
     */
    public static boolean DEBUG = false;
    /**
     * 服务器地址，由本地配置onesdk_config.json的server_path设置
     */
    public static String SERVER_HOST = "";

    public static final String checkVersion = "/onesdk/checkVersion";

    public static String POINT_URL;
    public static String SESSION_URL;
    public static String ORDER_ID_URL;

    static {
        // Runs once with the empty host, so until refreshHost is called every URL is a bare path
        // such as /onesdk/getOrderId.
        refreshHost(SERVER_HOST);
    }

    /**
     * 按服务器地址重建所有请求地址
     */
    public static void refreshHost(String host) {
        SERVER_HOST = host;
        // The two %s are filled later by String.format with the ac value and the data.
        POINT_URL = host + "/onesdk/point?ac=%s&data=%s";
        SESSION_URL = host + "/onesdk/sessionVerification";
        ORDER_ID_URL = host + "/onesdk/getOrderId";
    }
}
