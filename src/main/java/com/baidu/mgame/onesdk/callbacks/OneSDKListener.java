package com.baidu.mgame.onesdk.callbacks;

public interface OneSDKListener {
    /**
     * SDK回调
     *
     * @param code 状态
     * @param msg  信息介绍
     */
    void onCallBack(int code, String msg);
}
