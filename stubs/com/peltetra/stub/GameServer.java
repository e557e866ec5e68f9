/*
 * Stand-in for the game's login/order server: an HTTP server on 127.0.0.1 (port chosen at start)
 * that answers form POSTs from the request and its own product data (products.json beside this
 * class). Login (/user/login) succeeds when r_pid and r_sign are non-empty and echoes the pid, user
 * type and bind list (r_customData, else "[]") with a fresh token and server_ext_param = the
 * products per platform. Order (/pay/order) needs userId, roleId, serverId, productId and price,
 * and answers a generated order id (counter + time) and the product's platform id ("" if unknown).
 * Anything else answers {"status":"fail","msg":...}.
 */
package com.peltetra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {

    public static final String LOGIN_PATH = "/user/login";
    public static final String ORDER_PATH = "/pay/order";

    private final JSONObject products;
    private final AtomicInteger orderCounter = new AtomicInteger();
    private HttpServer server;

    public GameServer() {
        try (InputStream in = GameServer.class.getResourceAsStream("products.json")) {
            if (in == null) {
                throw new IllegalStateException("products.json not on the classpath");
            }
            products = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("GameServer: cannot read products.json", e);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(LOGIN_PATH, new Endpoint(true));
        server.createContext(ORDER_PATH, new Endpoint(false));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private class Endpoint implements HttpHandler {
        private final boolean isLogin;

        Endpoint(boolean isLogin) {
            this.isLogin = isLogin;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject json;
            int status = 200;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                    json = fail("POST only");
                } else {
                    Map<String, String> form = readForm(exchange);
                    json = isLogin ? login(form) : order(form);
                }
            } catch (Exception e) {
                status = 500;
                json = new JSONObject();
            }
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        String pid = value(form, "r_pid");
        if (pid.isEmpty() || value(form, "r_sign").isEmpty()) {
            return fail("pid or sign missing");
        }
        String bindList = value(form, "r_customData");
        JSONObject data = new JSONObject();
        data.put("pid", pid);
        data.put("pid_prefix", products.optString("pid_prefix"));
        data.put("user_type", value(form, "r_userType"));
        data.put("bind_list", bindList.isEmpty() ? "[]" : bindList);
        data.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject rsdkRet = new JSONObject();
        rsdkRet.put("server_ext_param", products.getJSONObject("platforms").toString());
        JSONObject ok = new JSONObject();
        ok.put("status", "ok");
        ok.put("data", data);
        ok.put("rsdk_ret", rsdkRet);
        return ok;
    }

    private JSONObject order(Map<String, String> form) throws Exception {
        String[] required = {"userId", "roleId", "serverId", "productId", "price"};
        for (String key : required) {
            if (value(form, key).isEmpty()) {
                return fail(key + " missing");
            }
        }
        JSONObject data = new JSONObject();
        data.put("order_id", System.currentTimeMillis() + String.format("%05d", orderCounter.incrementAndGet()));
        data.put("platform_product_id", platformProductId(value(form, "productId")));
        JSONObject ok = new JSONObject();
        ok.put("status", "ok");
        ok.put("data", data);
        return ok;
    }

    private String platformProductId(String cpProductId) throws Exception {
        JSONObject platforms = products.getJSONObject("platforms");
        for (Iterator<String> it = platforms.keys(); it.hasNext(); ) {
            JSONArray list = platforms.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.getJSONObject(i);
                if (cpProductId.equals(product.optString("cp_product_id"))) {
                    return product.optString("platform_product_id");
                }
            }
        }
        return "";
    }

    private static JSONObject fail(String msg) throws Exception {
        JSONObject fail = new JSONObject();
        fail.put("status", "fail");
        fail.put("msg", msg);
        return fail;
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
