/*
 * Runs each HTTP request on a new thread and delivers the outcome through a Handler bound to the
 * main looper, so listeners always run on the UI thread. Each public method only picks a URL and
 * decides whether form data is sent, then hands off to request. A form map makes the call a
 * urlencoded POST, and null makes it a GET. A 200 reply reaches onRequestSuccess, wrapped as
 * RequestResultGetOrderId for order-id requests or as BaseResult otherwise. Any other status, or a
 * connection failure with status -1, reaches onRequestError.
 */
package com.baidu.mgame.onesdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在子线程中执行，在UI线程中回调
 */
public class NetUtil {
    private static NetUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface IRequestListener {
        void onRequestSuccess(BaseResult responseData);

        void onRequestError(int requestId, int errorCode, String msg);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized NetUtil getInstance() {
        if (instance == null) {
            instance = new NetUtil();
        }
        return instance;
    }

    /**
     * 统计，GET请求；Base64的换行不能出现在URL中
     */
    public void dataStatistics(Context context, String url, IRequestListener l) {
        request(url.replace("\n", ""), null, false, l);
    }

    public void requestSimpleDataFromServer(Map<String, String> data, String path, IRequestListener l) {
        // Paths such as checkVersion carry no host, so the current host is put in front here, at
        // call time.
        request(Constants.SERVER_HOST + path, data, false, l);
    }

    public void sessionVerification(Map<String, String> data, IRequestListener l) {
        request(Constants.SESSION_URL, data, false, l);
    }

    public void requestGetOrderId(Map<String, String> data, IRequestListener l) {
        request(Constants.ORDER_ID_URL, data, true, l);
    }

    public void sendOrderInfo(Context context, String url, Map<String, String> data, IRequestListener l) {
        request(url, data, false, l);
    }

    /**
     * @param form 表单参数，null时为GET请求
     */
    private void request(final String url, final Map<String, String> form, final boolean orderId,
                         final IRequestListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a status is read, and callers then see
                // -1 as the error code.
                int code = -1;
                String content;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (form != null) {
                        // setDoOutput turns the request into a POST, and it must come before
                        // getOutputStream.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(encode(form).getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Non-200 bodies come from the error stream, which can be null; the status
                    // text is used when it is.
                    InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                    content = in == null ? conn.getResponseMessage() : read(in);
                } catch (IOException e) {
                    content = e.toString();
                }
                final int status = code;
                final String result = content;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status != 200) {
                            // The request id passed is always 0.
                            l.onRequestError(0, status, result);
                        } else {
                            l.onRequestSuccess(orderId ? new RequestResultGetOrderId(result) : new BaseResult(result));
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Entries with null values are dropped; each kept pair is UTF-8 encoded and joined
            // with &, so {a: "x y", b: null} gives a=x+y.
            if (entry.getValue() != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it was given; bodies are decoded as UTF-8 whatever charset the server
        // names.
        in.close();
        return out.toString("UTF-8");
    }
}
