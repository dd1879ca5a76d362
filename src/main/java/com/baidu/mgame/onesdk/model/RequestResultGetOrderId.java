/*
 * Wraps an order request's response body and reads the order_id field from it as JSON.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultGetOrderId extends BaseResult {

    public RequestResultGetOrderId(String content) {
        super(content);
    }

    /**
     * @return 服务器返回的订单号，内容不合法时为null
     */
    public String getOrderId() {
        // The body is parsed again on every call; a body that is not a JSON object, or has no
        // order_id, yields null.
        try {
            return new JSONObject(getmContent()).getString("order_id");
        } catch (JSONException e) {
            return null;
        }
    }
}
