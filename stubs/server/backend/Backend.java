/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * that answers the app's form posts. Both endpoints (HttpIp.Ip_Base and Ip_Base2) dispatch on the
 * form field "action". State lives in memory, seeded from data.json beside this file; every answer
 * is computed from that state and the request. start() binds 127.0.0.1 on a free port, points
 * the app's setting (system property "yiteli.server") at it, and resets the state to the seed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Backend {
    public interface Action {
        JsonObject run(Map<String, String> p);
    }

    private static Backend running;

    private final HttpServer server;
    private final Map<String, Action> actions = new HashMap<>();
    /** The state: the seed's collections, changed as requests come. */
    public JsonObject data;

    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend();
        }
        System.setProperty("yiteli.server", "http://127.0.0.1:" + running.server.getAddress().getPort() + "/");
        running.data = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/server/backend/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        return running;
    }

    private Backend() throws Exception {
        Accounts.register(this);
        Home.register(this);
        Addresses.register(this);
        Content.register(this);
        Stores.register(this);
        Articles.register(this);
        Collects.register(this);
        Points.register(this);
        Catalog.register(this);
        Sets.register(this);
        Coupons.register(this);
        OrderReviews.register(this);
        PointsMall.register(this);
        Baike.register(this);
        Goods.register(this);
        Cart.register(this);
        Orders.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::answer);
        server.start();
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    private synchronized void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> p = new HashMap<>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Action action = actions.get(p.get("action"));
        JsonObject reply;
        try {
            reply = action == null ? fail("未知的请求") : action.run(p);
        } catch (RuntimeException e) {
            reply = fail("请求有误：" + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msgcode", "1");
        reply.addProperty("msg", "成功");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    public static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msgcode", "0");
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The collection of the state named key. */
    public JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    /** The first element of the collection whose field equals value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id for the collection: one more than the largest numeric id in it. */
    public String nextId(String key, String field) {
        long max = 0;
        for (JsonElement e : list(key)) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsLong());
        }
        return String.valueOf(max + 1);
    }
}
