/*
 * Holds a response body as the raw string it arrived as.
 */
package com.baidu.mgame.onesdk.netresponse;

public class BaseResult {
    private String mContent;

    public BaseResult(String content) {
        this.mContent = content;
    }

    public String getmContent() {
        return mContent;
    }
}
