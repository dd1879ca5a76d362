/*
 * Receives the body of an HTTP reply or a failure, tagged with the request's type.
 */
package com.baidu.mgame.onesdk.callbacks;

public interface OneSdkHttpListener {
    void onResponse(int requestType, String content);

    void onError(int requestType, String content);
}
