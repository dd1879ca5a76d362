/*
 * Stand-in for the SDK's server (update, sign-in and billing services), which can't be had here.
 * A plain HTTP server on 127.0.0.1 that answers what NetUtil sends, from the request, with no checks:
 * the version check, the APK download, session verification, order ids, statistics and the
 * platform's order-info URL; any other path gets 404. The SDK reaches it through server_path in
 * onesdk_config.json.
 * Start: java -cp target/classes sdkserver.SdkServer PORT VERSION_CODE UPDATE_TYPE APK_FILE
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer implements HttpHandler {
    /** Paths requested, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<String>();
    /** Statistics received, each as {ac, decoded JSON}. */
    public final List<String[]> points = new CopyOnWriteArrayList<String[]>();
    private final HttpServer server;
    private final int versionCode;
    private final int updateType;
    private final File apk;
    private int orders; // handled on the server's one dispatch thread

    public SdkServer(int port, int versionCode, int updateType, File apk) throws IOException {
        this.versionCode = versionCode;
        this.updateType = updateType;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Map<String, String> form = parse(read(exchange.getRequestBody()), true);
        int status = 200;
        byte[] body;
        if (path.equals("/onesdk/checkVersion")) {
            String answer = "{\"svalid\":0}";
            if (Integer.parseInt(form.get("version_int")) < versionCode) {
                answer = "{\"svalid\":1,\"url\":\"" + URLEncoder.encode(host() + "/download/app.apk", "UTF-8")
                        + "\",\"update_log\":\"" + URLEncoder.encode("版本 " + versionCode + " 已发布", "UTF-8")
                        + "\",\"type\":" + updateType + "}";
            }
            body = answer.getBytes("UTF-8");
        } else if (path.equals("/download/app.apk")) {
            body = Files.readAllBytes(apk.toPath());
        } else if (path.equals("/onesdk/sessionVerification")) {
            body = ("{\"uid\":\"" + quote(form.get("uid")) + "\"}").getBytes("UTF-8");
        } else if (path.equals("/onesdk/getOrderId")) {
            body = ("{\"order_id\":\"" + (++orders) + "\"}").getBytes("UTF-8");
        } else if (path.equals("/onesdk/point")) {
            Map<String, String> query = parse(exchange.getRequestURI().getQuery(), false);
            String json = new String(Base64.getDecoder().decode(query.get("data")), "UTF-8");
            points.add(new String[]{query.get("ac"), json});
            System.out.println("statistics: " + query.get("ac") + " " + json);
            body = "ok".getBytes("UTF-8");
        } else if (path.equals("/platform/order")) {
            body = form.toString().getBytes("UTF-8");
        } else {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Parses a=b&c=d; a form decodes '+' as a space, a query (already decoded by URI) keeps it. */
    private static Map<String, String> parse(String text, boolean form) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                map.put(kv[0], form ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), new File(args[3]));
        System.out.println("SDK server stand-in on " + server.host());
    }
}
